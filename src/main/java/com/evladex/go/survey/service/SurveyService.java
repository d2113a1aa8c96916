package com.evladex.go.survey.service;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.SystemMailSender;
import com.evladex.go.core.domain.NotiEvent;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.NotiService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.survey.domain.Survey;
import com.evladex.go.survey.domain.SurveyRespondent;
import com.evladex.go.survey.repository.SurveyRepository;
import com.evladex.go.survey.repository.SurveyRespondentRepository;

/**
 * Surveys as a whole: who may read one (its targets, everyone of the company when it has none,
 * its creator) and manage it (its creator, the site admin), and the reminder to those who have
 * not answered yet.
 */
@Service
@Transactional
public class SurveyService {

	private static final Logger log = LoggerFactory.getLogger(SurveyService.class);

	@Autowired
	private SurveyRepository surveyRepository;
	@Autowired
	private SurveyRespondentRepository respondentRepository;
	@Autowired
	private UserService userService;
	@Autowired
	private SessionContext sessionContext;
	@Autowired
	private NotiService notiService;
	@Autowired
	private SystemMailSender mailSender;
	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** A survey of the session user's company; NotFoundException if there is none. */
	@Transactional(readOnly = true)
	public Survey getSurvey(Long surveyId) {
		Survey survey = surveyId == null ? null : surveyRepository.findOne(surveyId);
		if (survey == null || !survey.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundException("survey not found: " + surveyId);
		}
		return survey;
	}

	public Survey getReadableSurvey(Long userId, Long surveyId) {
		Survey survey = getSurvey(surveyId);
		if (!survey.getTargetIds().isEmpty() && !survey.getTargetIds().contains(userId) && !canManage(userId, survey)) {
			throw new UnauthorizedException("the survey is not asked of the user: " + surveyId);
		}
		return survey;
	}

	public Survey getManagedSurvey(Long userId, Long surveyId) {
		Survey survey = getSurvey(surveyId);
		if (!canManage(userId, survey)) {
			throw new UnauthorizedException("not the creator of the survey: " + surveyId);
		}
		return survey;
	}

	private boolean canManage(Long userId, Survey survey) {
		return userId.equals(survey.getCreatorId()) || sessionContext.isSiteAdmin() && userId.equals(sessionContext.getSessionUserId());
	}

	/** The active users the survey is asked of. */
	public List<User> getTargets(Survey survey) {
		return survey.getTargetIds().isEmpty() ? userService.getActiveUsers(Collections.singletonList(survey.getCompanyId()))
				: userService.getActiveUsersByIds(survey.getTargetIds());
	}

	/**
	 * The creator reminds the targets who have not answered (or only kept an answer for later): a
	 * notification to each, and a mail to each with a mail address (a mail that fails is logged).
	 */
	public void notiToNoneAndTempRespondent(Long userId, Long surveyId) {
		Survey survey = getManagedSurvey(userId, surveyId);
		Set<Long> done = respondentRepository.findBySurveyIdAndStatusOrderByUpdatedAtAsc(surveyId, SurveyRespondent.ResponseStatus.DONE).stream()
				.map(SurveyRespondent::getUserId).collect(Collectors.toSet());
		List<User> receivers = getTargets(survey).stream().filter(user -> !done.contains(user.getId())).collect(Collectors.toList());
		if (receivers.isEmpty()) {
			return;
		}
		String message = messageSourceHelper.getMessage("survey.remind.message", survey.getTitle());
		notiService.createForExternalAPI(NotiEvent.SURVEY_RESPONSE_REQUEST, userId, null, message, "/app/survey/" + surveyId,
				receivers.stream().map(User::getId).collect(Collectors.toList()));
		for (User receiver : receivers) {
			if (StringUtil.isNotEmpty(receiver.getEmail())) {
				try {
					mailSender.send(receiver.getEmail(), message, message);
				} catch (MessagingException e) {
					log.warn("survey reminder not mailed to {}", receiver.getEmail(), e);
				}
			}
		}
	}
}
