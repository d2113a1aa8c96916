/*
 * Every public method first asks SurveyService for the survey, with getReadableSurvey for reading,
 * answering and comments and getManagedSurvey for changes, and only then touches the repositories.
 * Questions keep seq numbers 0 to n-1, which renumber restores after each move or delete. An
 * answer is stored as rows per respondent and question: one per chosen case index and one for a
 * written text. Each save replaces all of that respondent's rows. Results and the download count
 * only respondents whose status is DONE. Several changes are made on loaded entities and left for
 * the transaction to write, with no save call.
 */
package com.evladex.go.survey.service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.CommentHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Comment;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.exception.InvalidMoveSequenceException;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.survey.domain.Survey;
import com.evladex.go.survey.domain.SurveyAnswer;
import com.evladex.go.survey.domain.SurveyQuery;
import com.evladex.go.survey.domain.SurveyRespondent;
import com.evladex.go.survey.domain.model.SurveyModel;
import com.evladex.go.survey.domain.model.SurveyQueryModel;
import com.evladex.go.survey.domain.model.SurveyRespondentModel;
import com.evladex.go.survey.domain.model.SurveyResponseModel;
import com.evladex.go.survey.repository.SurveyAnswerRepository;
import com.evladex.go.survey.repository.SurveyQueryRepository;
import com.evladex.go.survey.repository.SurveyRepository;
import com.evladex.go.survey.repository.SurveyRespondentRepository;

/**
 * Surveys, their questions, answers, results and comments. The creator changes a survey and its
 * questions; its targets answer it while it is in progress, each once (an answer kept for later
 * may be given after); results count the answers given.
 */
@Service
@Transactional
public class SurveyWebService {

	/** The owner type of survey attachments and comments. */
	public static final String OWNER = "SURVEY";

	/** How many surveys the latest list holds. */
	private static final int LATEST = 5;

	/**
	 * This is the gate for every survey here: it confines lookups to the session company and
	 * throws when the user may not read or manage the survey.
	 */
	@Autowired
	private SurveyService surveyService;
	@Autowired
	private SurveyRepository surveyRepository;
	@Autowired
	private SurveyQueryRepository queryRepository;
	@Autowired
	private SurveyRespondentRepository respondentRepository;
	@Autowired
	private SurveyAnswerRepository answerRepository;
	@Autowired
	private UserService userService;
	/**
	 * It gives the user summaries in models and download names, the like pattern for title
	 * searches and the page model.
	 */
	@Autowired
	private OrgReader orgReader;
	@Autowired
	private AttachFileHelper attachFileHelper;
	@Autowired
	private CommentHelper commentHelper;
	@Autowired
	private SessionContext sessionContext;

	// ---- surveys ----

	public SurveyModel createSurvey(Long userId, SurveyModel model) {
		// The company comes from the creator's user record and must be set before copy runs,
		// because copy checks each target against it.
		Survey survey = new Survey();
		survey.setCompanyId(userService.get(userId).getCompanyId());
		survey.setCreatorId(userId);
		return copy(model, survey);
	}

	public SurveyModel updateSurvey(Long userId, Long surveyId, SurveyModel model) {
		// copy replaces the title, content, anonymity and the whole target list, then saves.
		return copy(model, surveyService.getManagedSurvey(userId, surveyId));
	}

	/** A new survey of the user, not started, with the survey's questions. */
	public SurveyModel copySurvey(Long surveyId, Long userId) {
		// Read access is enough to copy. Only the title, content, anonymity, targets and questions
		// carry over; status, answers, comments and attachments are not copied.
		Survey source = surveyService.getReadableSurvey(userId, surveyId);
		Survey survey = new Survey();
		survey.setCompanyId(source.getCompanyId());
		survey.setCreatorId(userId);
		survey.setTitle(source.getTitle());
		survey.setContent(source.getContent());
		survey.setAnonymous(source.isAnonymous());
		survey.getTargetIds().addAll(source.getTargetIds());
		// The survey is saved before the questions, because each copied question needs the new
		// survey's generated id.
		survey = surveyRepository.save(survey);
		for (SurveyQuery query : queryRepository.findBySurveyIdOrderBySeqAsc(surveyId)) {
			SurveyQuery copy = new SurveyQuery();
			copy.setSurveyId(survey.getId());
			// The seq is copied as it stands, so the copy keeps the source's order, gaps included.
			copy.setSeq(query.getSeq());
			copy.setType(query.getType());
			copy.setQuestion(query.getQuestion());
			copy.setRequired(query.isRequired());
			copy.getCases().addAll(query.getCases());
			queryRepository.save(copy);
		}
		return toModel(survey, new SurveyModel());
	}

	/** Puts the survey in the state of the value (ready, progress, stop, finished). */
	public SurveyModel modifySurveyStatus(Long surveyId, String status, Long userId) {
		Survey survey = surveyService.getManagedSurvey(userId, surveyId);
		// No transition between states is checked here, and the changed entity is written back by
		// the transaction.
		survey.setStatus(Survey.Status.of(status));
		survey.setUpdatedAt(new Date());
		return toModel(survey, new SurveyModel());
	}

	public List<SurveyModel> bulkModifySurveyStatus(List<Long> surveyIds, String status, Long userId) {
		// Each id goes through modifySurveyStatus in turn, with its own manage check; the first
		// refused id stops the rest.
		return surveyIds.stream().map(id -> modifySurveyStatus(id, status, userId)).collect(Collectors.toList());
	}

	/** Deletes the survey with its questions, answers, comments and attachments. */
	public void deleteSurvey(Long userId, Long surveyId) {
		Survey survey = surveyService.getManagedSurvey(userId, surveyId);
		// Answer rows go first, then their respondent, then the questions, comments, attachments
		// and finally the survey, so no row is left pointing at one already deleted.
		for (SurveyRespondent respondent : respondentRepository.findBySurveyId(surveyId)) {
			answerRepository.deleteByRespondentId(respondent.getId());
			respondentRepository.delete(respondent);
		}
		queryRepository.delete(queryRepository.findBySurveyIdOrderBySeqAsc(surveyId));
		commentHelper.deleteAll(OWNER, surveyId);
		attachFileHelper.deleteAttachFiles(OWNER, surveyId);
		surveyRepository.delete(survey);
	}

	public void bulkDeleteSurvey(Long userId, List<Long> surveyIds) {
		// Each id is checked and deleted on its own; the first survey the user may not manage
		// stops the loop.
		surveyIds.forEach(id -> deleteSurvey(userId, id));
	}

	@Transactional(readOnly = true)
	public SurveyModel getSurvey(Long surveyId) {
		// This reads as the session user, so a user who is neither a target nor a manager is
		// refused by the access check.
		return toModel(surveyService.getReadableSurvey(sessionContext.getSessionUserId(), surveyId), new SurveyModel());
	}

	// ---- lists ----

	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getProgressSurvey(Long userId, int page, int offset, String searchType, String keyword, String property,
			String direction) {
		// visible limits the page to the user's company and this state; page, offset, property and
		// direction go to PageUtil.
		return visible(userId, Survey.Status.PROGRESS, keyword, PageUtil.createPage(page, offset, direction, property));
	}

	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getFinishedSurvey(Long userId, int page, int offset, String searchType, String keyword, String property,
			String direction) {
		return visible(userId, Survey.Status.FINISHED, keyword, PageUtil.createPage(page, offset, direction, property));
	}

	/** The surveys in progress the user has not answered yet, the latest first. */
	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getTodoSurvey(Long userId, int page, int offset) {
		// Newest id comes first. page is passed straight to PageRequest, so the first page is 0
		// and offset is the page size.
		return page(surveyRepository.findTodo(userService.get(userId).getCompanyId(), Survey.Status.PROGRESS, userId, SurveyRespondent.ResponseStatus.DONE,
				new PageRequest(page, offset, Sort.Direction.DESC, "id")), survey -> toResponseModel(survey, userId));
	}

	/** The latest surveys in progress the user sees. */
	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getLatestSurvey(Long userId) {
		// This is always the first page of LATEST (5) surveys, by id descending, with no title
		// filter.
		return visible(userId, Survey.Status.PROGRESS, null, new PageRequest(0, LATEST, Sort.Direction.DESC, "id"));
	}

	/** The user's surveys of the company (his own when none is given), to copy. */
	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getCopyableSurvey(Long companyId, Long userId, PageParamModel pageParamModel, String searchType, String keyword) {
		// Only surveys the user created are listed; a null companyId falls back to the user's
		// company.
		return page(surveyRepository.findByCreatorIdAndCompanyIdAndTitleLikeIgnoreCase(userId, companyId == null ? userService.get(userId).getCompanyId() : companyId,
				OrgReader.likePattern(keyword), pageParamModel.getPageable()), survey -> toResponseModel(survey, userId));
	}

	@Transactional(readOnly = true)
	public PageModel<SurveyResponseModel> getSurveyByCreator(Long userId, int page, int offset, String searchType, String keyword, String property,
			String direction) {
		// This works like getCopyableSurvey but always in the user's own company, paged through
		// PageUtil.
		return page(surveyRepository.findByCreatorIdAndCompanyIdAndTitleLikeIgnoreCase(userId, userService.get(userId).getCompanyId(),
				OrgReader.likePattern(keyword), PageUtil.createPage(page, offset, direction, property)), survey -> toResponseModel(survey, userId));
	}

	/** The company's surveys of the state the user sees whose title holds the keyword. */
	private PageModel<SurveyResponseModel> visible(Long userId, Survey.Status status, String keyword, Pageable pageable) {
		// The state is passed as a one-element list, and each survey found becomes a response
		// model carrying the user's own answer state.
		return page(surveyRepository.findVisible(userService.get(userId).getCompanyId(), Collections.singletonList(status), userId, OrgReader.likePattern(keyword),
				pageable), survey -> toResponseModel(survey, userId));
	}

	// ---- questions ----

	@Transactional(readOnly = true)
	public List<SurveyQueryModel> getSurveyQueryList(Long surveyId) {
		// This call is made only for its check, which throws when the session user may not read
		// the survey.
		surveyService.getReadableSurvey(sessionContext.getSessionUserId(), surveyId);
		return queryRepository.findBySurveyIdOrderBySeqAsc(surveyId).stream().map(this::toQueryModel).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public SurveyQueryModel getSurveyQuery(Long surveyId, Long queryId) {
		surveyService.getReadableSurvey(sessionContext.getSessionUserId(), surveyId);
		// getQuery also refuses a question id that belongs to another survey.
		return toQueryModel(getQuery(surveyId, queryId));
	}

	/** Adds a question at the end. */
	public SurveyQueryModel createSurveyQuery(Long userId, Long surveyId, SurveyQueryModel model) {
		surveyService.getManagedSurvey(userId, surveyId);
		SurveyQuery query = new SurveyQuery();
		query.setSurveyId(surveyId);
		// With seqs 0 to n-1, the count of existing questions is the next free place: three
		// questions give the new one seq 3.
		query.setSeq(queryRepository.findBySurveyIdOrderBySeqAsc(surveyId).size());
		return copy(model, query);
	}

	public SurveyQueryModel updateSurveyQuery(Long surveyId, Long queryId, Long userId, SurveyQueryModel model) {
		surveyService.getManagedSurvey(userId, surveyId);
		// getQuery keeps the change to a question of this survey.
		return copy(model, getQuery(surveyId, queryId));
	}

	/** Moves the question to the place seq (from 0); InvalidMoveSequenceException for no such place. */
	public SurveyQueryModel reorderSequence(Long surveyId, Long queryId, int seq) {
		// The manager checked is the session user, not a parameter.
		surveyService.getManagedSurvey(sessionContext.getSessionUserId(), surveyId);
		SurveyQuery query = getQuery(surveyId, queryId);
		List<SurveyQuery> queries = queryRepository.findBySurveyIdOrderBySeqAsc(surveyId);
		// Only a place that already exists is accepted: with four questions, seq 0 to 3.
		if (seq < 0 || seq >= queries.size()) {
			throw new InvalidMoveSequenceException("no place " + seq + " among " + queries.size() + " questions");
		}
		// The question is taken out by id and put back at seq before renumbering: A,B,C,D with D
		// moved to 1 becomes A,D,B,C, numbered 0 to 3.
		queries.removeIf(other -> other.getId().equals(queryId));
		queries.add(seq, query);
		renumber(queries);
		return toQueryModel(query);
	}

	/** Puts the questions in the order of the ids (each once); InvalidReorderArgumentException otherwise. */
	public List<SurveyQueryModel> bulkReorderSequence(Long surveyId, List<Long> queryIds) {
		surveyService.getManagedSurvey(sessionContext.getSessionUserId(), surveyId);
		Map<Long, SurveyQuery> queries = queryRepository.findBySurveyIdOrderBySeqAsc(surveyId).stream().collect(Collectors.toMap(SurveyQuery::getId, q -> q));
		// A null list, a wrong count or a different id set is refused. For questions 1,2,3, the
		// list [1,1,2] has the right count but the set {1,2}, and [1,2,3,3] has the wrong count.
		if (queryIds == null || queryIds.size() != queries.size() || !queries.keySet().equals(new HashSet<>(queryIds))) {
			throw new InvalidReorderArgumentException("the ids do not name each question once");
		}
		// The list's order becomes the seq: [3,1,2] gives question 3 seq 0, question 1 seq 1 and
		// question 2 seq 2.
		List<SurveyQuery> ordered = queryIds.stream().map(queries::get).collect(Collectors.toList());
		renumber(ordered);
		return ordered.stream().map(this::toQueryModel).collect(Collectors.toList());
	}

	/** Deletes the question with its answers. */
	public void deleteSurveyQuery(Long surveyId, Long queryId, Long userId) {
		surveyService.getManagedSurvey(userId, surveyId);
		// Answers to the question are deleted before the question itself.
		answerRepository.deleteByQueryId(queryId);
		queryRepository.delete(getQuery(surveyId, queryId));
		// This closes the gap the deleted question left: seqs 0,1,2,3 with 1 deleted become 0,1,2.
		// removeIf keeps the deleted question out whether or not the reload still returns it.
		List<SurveyQuery> queries = queryRepository.findBySurveyIdOrderBySeqAsc(surveyId);
		queries.removeIf(query -> query.getId().equals(queryId));
		renumber(queries);
	}

	// ---- answers and results ----

	/** The survey with the state of the user's answer. */
	@Transactional(readOnly = true)
	public SurveyResponseModel getSurveyResponse(Long surveyId, Long userId) {
		// toResponseModel adds the user's response status and time when the user has a respondent
		// row.
		return toResponseModel(surveyService.getReadableSurvey(userId, surveyId), userId);
	}

	/**
	 * Keeps the user's answer for later (TEMP) or gives it (DONE: each required question
	 * answered), while the survey is in progress; an answer given already is refused (it is
	 * changed by updateSurveyQueryResponse).
	 */
	public List<SurveyQueryModel> saveSurveyQueryResponse(Long userId, Long surveyId, SurveyRespondent.ResponseStatus status, List<SurveyQueryModel> answers) {
		// The read check runs before the state check, so a user who may not read the survey is
		// refused by it whatever the survey's state.
		inProgress(surveyService.getReadableSurvey(userId, surveyId));
		SurveyRespondent respondent = respondentRepository.findBySurveyIdAndUserId(surveyId, userId);
		// Only a DONE answer is refused here: no row or a TEMP row may move to TEMP again or to
		// DONE.
		if (respondent != null && respondent.getStatus() == SurveyRespondent.ResponseStatus.DONE) {
			throw new BadRequestException("survey " + surveyId + " is answered already");
		}
		if (respondent == null) {
			respondent = new SurveyRespondent();
			respondent.setSurveyId(surveyId);
			respondent.setUserId(userId);
		}
		respondent.setStatus(status);
		// A new respondent is saved first so its id exists for the answer rows; saveAnswers checks
		// required questions only when the status is DONE.
		return saveAnswers(respondentRepository.save(respondent), answers);
	}

	/** Changes the answer the user gave, while the survey is in progress. */
	public List<SurveyQueryModel> updateSurveyQueryResponse(Long userId, Long surveyId, List<SurveyQueryModel> answers) {
		inProgress(surveyService.getReadableSurvey(userId, surveyId));
		SurveyRespondent respondent = respondentRepository.findBySurveyIdAndUserId(surveyId, userId);
		// Only a DONE answer can be changed. The status stays DONE, so saveAnswers checks the
		// required questions again.
		if (respondent == null || respondent.getStatus() != SurveyRespondent.ResponseStatus.DONE) {
			throw new BadRequestException("survey " + surveyId + " is not answered yet");
		}
		return saveAnswers(respondent, answers);
	}

	/** The questions with the user's answer. */
	@Transactional(readOnly = true)
	public List<SurveyQueryModel> getSurveyQueryResponses(Long userId, Long surveyId) {
		surveyService.getReadableSurvey(userId, surveyId);
		SurveyRespondent respondent = respondentRepository.findBySurveyIdAndUserId(surveyId, userId);
		// With no respondent row, each question comes back with nothing selected and no text.
		List<SurveyAnswer> answers = respondent == null ? Collections.emptyList()
				: answerRepository.findByRespondentIdInOrderByIdAsc(Collections.singletonList(respondent.getId()));
		List<SurveyQueryModel> models = new ArrayList<>();
		for (SurveyQuery query : queryRepository.findBySurveyIdOrderBySeqAsc(surveyId)) {
			SurveyQueryModel model = toQueryModel(query);
			// Each case index row adds to selected, and a text row replaces the model's text;
			// saveAnswers keeps at most one text row per respondent and question.
			answers.stream().filter(answer -> answer.getQueryId().equals(query.getId())).forEach(answer -> {
				if (answer.getCaseIndex() != null) {
					model.getSelected().add(answer.getCaseIndex());
				}
				model.setText(answer.getText() == null ? model.getText() : answer.getText());
			});
			models.add(model);
		}
		return models;
	}

	/** Each question with how many chose each case, the texts written and how many answered it, of the answers given. */
	@Transactional(readOnly = true)
	public List<SurveyQueryModel> getSurveyResult(Long userId, Long surveyId) {
		surveyService.getReadableSurvey(userId, surveyId);
		// Only rows of DONE respondents count; TEMP answers are left out.
		List<SurveyAnswer> answers = doneAnswers(surveyId);
		List<SurveyQueryModel> models = new ArrayList<>();
		for (SurveyQuery query : queryRepository.findBySurveyIdOrderBySeqAsc(surveyId)) {
			SurveyQueryModel model = toQueryModel(query);
			List<SurveyAnswer> own = answers.stream().filter(answer -> answer.getQueryId().equals(query.getId())).collect(Collectors.toList());
			// There is one counter per case of the question as it stands now; a text question has
			// no cases, so its counts list is empty.
			Long[] counts = new Long[query.getCases().size()];
			Arrays.fill(counts, 0L);
			// Indices past the current cases are skipped: cases a,b,c with answers 0,2,2,5 give
			// counts [1,0,2].
			own.stream().filter(answer -> answer.getCaseIndex() != null && answer.getCaseIndex() < counts.length).forEach(answer -> counts[answer.getCaseIndex()]++);
			model.setCounts(Arrays.asList(counts));
			model.setTexts(own.stream().map(SurveyAnswer::getText).filter(text -> text != null).collect(Collectors.toList()));
			// This counts respondents, not rows: one who chose cases 0 and 1 adds to both counts
			// but only 1 to responseCount.
			model.setResponseCount(own.stream().map(SurveyAnswer::getRespondentId).distinct().count());
			models.add(model);
		}
		return models;
	}

	/** The answers given, each as a row of the result download, for the survey's managers. */
	@Transactional(readOnly = true)
	public List<SurveyRespondentModel> getSurveyResponses(Long surveyId) {
		// Only managers get these rows with names, unlike getSurveyResult, which any reader gets.
		Survey survey = surveyService.getManagedSurvey(sessionContext.getSessionUserId(), surveyId);
		List<SurveyQuery> queries = queryRepository.findBySurveyIdOrderBySeqAsc(surveyId);
		List<SurveyAnswer> answers = doneAnswers(surveyId);
		List<SurveyRespondentModel> models = new ArrayList<>();
		// There is one row per DONE respondent, earliest updatedAt first, with one cell per
		// question in seq order.
		for (SurveyRespondent respondent : respondentRepository.findBySurveyIdAndStatusOrderByUpdatedAtAsc(surveyId, SurveyRespondent.ResponseStatus.DONE)) {
			SurveyRespondentModel model = new SurveyRespondentModel();
			// An anonymous survey gives no name.
			model.setName(survey.isAnonymous() ? null : orgReader.toSimpleUser(respondent.getUserId()).getName());
			model.setRespondedAt(respondent.getUpdatedAt());
			for (SurveyQuery query : queries) {
				// A cell joins the respondent's rows for the question, showing a case index as its
				// case text and a text as written: cases 0 and 2 of Red,Green,Blue give "Red,
				// Blue". Indices past the current cases are skipped, and no rows give an empty
				// string.
				model.getAnswers().add(answers.stream().filter(answer -> answer.getRespondentId().equals(respondent.getId()) && answer.getQueryId().equals(query.getId()))
						.filter(answer -> answer.getCaseIndex() == null || answer.getCaseIndex() < query.getCases().size())
						.map(answer -> answer.getCaseIndex() == null ? answer.getText() : query.getCases().get(answer.getCaseIndex()))
						.collect(Collectors.joining(", ")));
			}
			models.add(model);
		}
		return models;
	}

	// ---- comments and attachments ----

	public CommentModel addComment(Long userId, Long surveyId, CommentModel model) {
		// Commenting needs read access only.
		surveyService.getReadableSurvey(userId, surveyId);
		try {
			// The helper's IOException is rethrown as UncheckedIOException, as in the other
			// comment writes.
			return commentHelper.add(OWNER, surveyId, null, userId, model);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Transactional(readOnly = true)
	public List<CommentModel> getComments(Long userId, Long surveyId, int page, int offset) {
		surveyService.getReadableSurvey(userId, surveyId);
		return commentHelper.getComments(OWNER, surveyId, page, offset);
	}

	public CommentModel updateComment(Long userId, Long surveyId, Long commentId, CommentModel model) {
		try {
			// getComment checks read access, and that the comment is on this survey, before the
			// helper acts.
			return commentHelper.update(getComment(userId, surveyId, commentId), userId, model);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void deleteComment(Long surveyId, Long userId, Long commentId) {
		commentHelper.delete(getComment(userId, surveyId, commentId), userId);
	}

	public CommentModel replyComment(Long surveyId, Long userId, Long commentId, CommentModel model) {
		try {
			return commentHelper.reply(getComment(userId, surveyId, commentId), userId, model);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public AttachFile getAttachFile(Long surveyId, Long attachId) {
		// Attachment reads use the session user's read access.
		surveyService.getReadableSurvey(sessionContext.getSessionUserId(), surveyId);
		return attachFileHelper.getAttachFile(OWNER, surveyId, attachId);
	}

	public AttachFile getCommentAttachFile(Long surveyId, Long commentId, Long attachId) {
		return commentHelper.getAttachFile(getComment(sessionContext.getSessionUserId(), surveyId, commentId), attachId);
	}

	/** A comment on the survey, which the user reads. */
	private Comment getComment(Long userId, Long surveyId, Long commentId) {
		surveyService.getReadableSurvey(userId, surveyId);
		// A comment that belongs to another survey is refused with NotFoundException, so the
		// survey and comment ids must match.
		Comment comment = commentHelper.get(OWNER, commentId);
		if (!comment.getOwnerId().equals(surveyId)) {
			throw new NotFoundException("comment " + commentId + " is not on survey " + surveyId);
		}
		return comment;
	}

	private SurveyModel copy(SurveyModel model, Survey survey) {
		// A null or blank title is refused, and the stored title is trimmed.
		if (model.getTitle() == null || model.getTitle().trim().isEmpty()) {
			throw new BadRequestException("the survey needs a title");
		}
		survey.setTitle(model.getTitle().trim());
		survey.setContent(model.getContent());
		survey.setAnonymous(model.isAnonymous());
		// The target list is rebuilt from the model; an empty list makes SurveyService treat the
		// survey as asked of the whole company.
		survey.getTargetIds().clear();
		for (SimpleUserModel target : model.getTargets()) {
			User user = userService.get(target.getId());
			// Each target must exist and belong to the survey's company.
			if (user == null || !survey.getCompanyId().equals(user.getCompanyId())) {
				throw new BadRequestException("user " + target.getId() + " is not of the survey's company");
			}
			survey.getTargetIds().add(target.getId());
		}
		survey.setUpdatedAt(new Date());
		// The saved instance is used from here on, since for a new survey it carries the generated
		// id the attachments need.
		survey = surveyRepository.save(survey);
		try {
			// Attachments are saved under the survey creator's id, whoever makes the change.
			attachFileHelper.saveAttachFiles(model.getAttaches(), OWNER, survey.getId(), survey.getCreatorId());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return toModel(survey, new SurveyModel());
	}

	private SurveyQueryModel copy(SurveyQueryModel model, SurveyQuery query) {
		query.setType(model.getType());
		query.setQuestion(model.getQuestion().trim());
		query.setRequired(model.isRequired());
		// Cases are cleared first and a text question keeps none. Turning a choice question into a
		// text one therefore drops its cases, and earlier case answers then fall outside the
		// result counts.
		query.getCases().clear();
		if (model.getType() != SurveyQuery.Type.TEXT) {
			query.getCases().addAll(model.getCases());
		}
		return toQueryModel(queryRepository.save(query));
	}

	/**
	 * Puts the answers in place of the respondent's earlier ones: cases of the question, one for a
	 * single choice; a given answer must answer each required question.
	 */
	private List<SurveyQueryModel> saveAnswers(SurveyRespondent respondent, List<SurveyQueryModel> models) {
		Map<Long, SurveyQuery> queries = queryRepository.findBySurveyIdOrderBySeqAsc(respondent.getSurveyId()).stream()
				.collect(Collectors.toMap(SurveyQuery::getId, query -> query));
		// Every earlier row of the respondent is deleted first, so a question left out of the
		// models ends up unanswered.
		answerRepository.deleteByRespondentId(respondent.getId());
		HashSet<Long> answered = new HashSet<>();
		for (SurveyQueryModel model : models) {
			SurveyQuery query = queries.get(model.getId());
			if (query == null) {
				throw new BadRequestException("not a question of survey " + respondent.getSurveyId() + ": " + model.getId());
			}
			// A single-choice question takes at most one index, and every index must be a case of
			// the question: with three cases, [3] and [null] are refused, while [0,2] passes
			// unless the question is single.
			if (query.getType() == SurveyQuery.Type.SINGLE && model.getSelected().size() > 1
					|| model.getSelected().stream().anyMatch(index -> index == null || index < 0 || index >= query.getCases().size())) {
				throw new BadRequestException("not a choice of question " + query.getId() + ": " + model.getSelected());
			}
			for (Integer index : model.getSelected()) {
				answerRepository.save(answer(respondent, query, index, null));
			}
			// Text is kept only for a text question and only when not blank, and it is stored
			// untrimmed; text sent with a choice question is dropped.
			boolean text = query.getType() == SurveyQuery.Type.TEXT && model.getText() != null && !model.getText().trim().isEmpty();
			if (text) {
				answerRepository.save(answer(respondent, query, null, model.getText()));
			}
			// A question counts as answered with a non-blank text or at least one case.
			if (text || !model.getSelected().isEmpty()) {
				answered.add(query.getId());
			}
		}
		// Required questions are enforced only for DONE: a TEMP save may leave them open, but a
		// DONE save missing one throws.
		if (respondent.getStatus() == SurveyRespondent.ResponseStatus.DONE
				&& queries.values().stream().anyMatch(query -> query.isRequired() && !answered.contains(query.getId()))) {
			throw new BadRequestException("a required question of survey " + respondent.getSurveyId() + " is not answered");
		}
		// This time becomes the respondedAt of models and orders the download.
		respondent.setUpdatedAt(new Date());
		// The stored answers are returned as getSurveyQueryResponses builds them, read again after
		// its own read check.
		return getSurveyQueryResponses(respondent.getUserId(), respondent.getSurveyId());
	}

	/**
	 * Each row holds either a case index or a text, with the other left null.
	 */
	private static SurveyAnswer answer(SurveyRespondent respondent, SurveyQuery query, Integer caseIndex, String text) {
		SurveyAnswer answer = new SurveyAnswer();
		answer.setRespondentId(respondent.getId());
		answer.setQueryId(query.getId());
		answer.setCaseIndex(caseIndex);
		answer.setText(text);
		return answer;
	}

	private static void inProgress(Survey survey) {
		// Only PROGRESS takes answers; every other state is refused.
		if (survey.getStatus() != Survey.Status.PROGRESS) {
			throw new BadRequestException("survey " + survey.getId() + " takes no answers: " + survey.getStatus().getValue());
		}
	}

	private List<SurveyAnswer> doneAnswers(Long surveyId) {
		// This gathers the ids of DONE respondents and loads their rows in id order.
		return answerRepository.findByRespondentIdInOrderByIdAsc(respondentRepository
				.findBySurveyIdAndStatusOrderByUpdatedAtAsc(surveyId, SurveyRespondent.ResponseStatus.DONE).stream().map(SurveyRespondent::getId)
				.collect(Collectors.toList()));
	}

	private SurveyQuery getQuery(Long surveyId, Long queryId) {
		// A null id or a question of another survey is refused as not found.
		SurveyQuery query = queryId == null ? null : queryRepository.findOne(queryId);
		if (query == null || !query.getSurveyId().equals(surveyId)) {
			throw new NotFoundException("question not found: " + queryId);
		}
		return query;
	}

	private static void renumber(List<SurveyQuery> queries) {
		// Each loaded entity's seq is set to its list position, counting from 0.
		for (int i = 0; i < queries.size(); i++) {
			queries.get(i).setSeq(i);
		}
	}

	/**
	 * The method is generic so SurveyResponseModel gets the same fields; doneCount comes from a
	 * count query on each call.
	 */
	private <T extends SurveyModel> T toModel(Survey survey, T model) {
		model.setId(survey.getId());
		model.setTitle(survey.getTitle());
		model.setContent(survey.getContent());
		model.setStatus(survey.getStatus());
		model.setAnonymous(survey.isAnonymous());
		survey.getTargetIds().forEach(id -> model.getTargets().add(orgReader.toSimpleUser(id)));
		model.setCreator(orgReader.toSimpleUser(survey.getCreatorId()));
		model.setAttaches(attachFileHelper.getAttachModels(OWNER, survey.getId()));
		model.setDoneCount(respondentRepository.countBySurveyIdAndStatus(survey.getId(), SurveyRespondent.ResponseStatus.DONE));
		model.setCreatedAt(survey.getCreatedAt());
		model.setUpdatedAt(survey.getUpdatedAt());
		return model;
	}

	private SurveyResponseModel toResponseModel(Survey survey, Long userId) {
		SurveyResponseModel model = toModel(survey, new SurveyResponseModel());
		// Without a respondent row, the response status and time stay unset.
		SurveyRespondent respondent = respondentRepository.findBySurveyIdAndUserId(survey.getId(), userId);
		if (respondent != null) {
			model.setResponseStatus(respondent.getStatus());
			model.setRespondedAt(respondent.getUpdatedAt());
		}
		return model;
	}

	private SurveyQueryModel toQueryModel(SurveyQuery query) {
		SurveyQueryModel model = new SurveyQueryModel();
		model.setId(query.getId());
		model.setSeq(query.getSeq());
		model.setType(query.getType());
		model.setQuestion(query.getQuestion());
		model.setRequired(query.isRequired());
		model.getCases().addAll(query.getCases());
		return model;
	}

	/**
	 * Each item of the page is mapped through convert, and OrgReader.toPageModel builds the page
	 * fields.
	 */
	private static <E, T> PageModel<T> page(Page<E> page, Function<E, T> convert) {
		return OrgReader.toPageModel(page, content -> content.stream().map(convert).collect(Collectors.toList()));
	}
}
