/*
 * Open API entry points to the HR card. Each method first resolves who acts: an OAuth requester
 * looked up by actorId, or a server account that checkSameCompany ties to the card owner's
 * company. It then checks that actor's rights and delegates to HRCardWebService or
 * HRCardInfoWebService. Reads copy the web models into V1 models. Both date writes end in
 * setDates, which normalises the dates and saves the user. A server's card write has no check of
 * its own here, because updateCard checks each section it writes.
 */
package com.evladex.go.ehr.hrcard.openapi2.service;

import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.openapi2.service.OpenApiRequesterService;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardDetailUpdateV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardDetailV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardHireAndLeaveDateV1Model;
import com.evladex.go.ehr.hrcard.openapi2.model.HRCardUserV1Model;
import com.evladex.go.ehr.hrcard.service.HRCardInfoWebService;
import com.evladex.go.ehr.hrcard.service.HRCardWebService;

import lombok.RequiredArgsConstructor;

/**
 * HR cards for an OAuth token's user or for a server acting for an account (accountId): the list
 * (a master's), a card (its user's or a master's), the hire and leave dates (the user, a head of
 * his department or a master), and a server's writing of a card's sections (a master's).
 */
@Service
@Transactional
@RequiredArgsConstructor
public class HRCardInfoOpenApiService {

	/**
	 * Resolves the acting User from an OAuth actorId, or from a server accountId checked against a
	 * company.
	 */
	private final OpenApiRequesterService requesterService;
	private final HRCardWebService cardWebService;
	private final HRCardInfoWebService infoWebService;
	private final EhrCommonService commonService;
	private final UserService userService;
	private final DeptMemberRepository deptMemberRepository;

	@Transactional(readOnly = true)
	public PageModel<HRCardUserV1Model> getHRCardListAll(Long actorId, String statusFilter, int page, int offset, String direction, String property) {
		// The list comes from the web service under the requester's own id, so the same master
		// rule as the web list applies; the arguments passed as null leave those filters unset.
		PageModel<?> cards = cardWebService.getHRCardListAll(requesterService.getRequester(actorId).getId(), statusFilter, null, page, offset,
				direction, property, null, null);
		return new PageModel<>(cards.getContent().stream().map(card -> {
			HRCardUserV1Model model = new HRCardUserV1Model();
			// Each card is copied by same-named properties, so V1 fields with no matching source
			// property stay null.
			BeanUtils.copyProperties(card, model);
			return model;
		}).collect(Collectors.toList()), cards.getPageInfo());
	}

	@Transactional(readOnly = true)
	public HRCardDetailV1Model getHRCardDetail(Long userId, Long actorId) {
		User user = commonService.getUser(userId);
		// The user may read his own card, and a master may read any card in the same company; any
		// other caller gets UnauthorizedException before the card is loaded.
		if (!infoWebService.canRead(requesterService.getRequester(actorId), user)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return infoWebService.getCard(user, new HRCardDetailV1Model());
	}

	public void updateHireAndLeaveDate(Long actorId, Long userId, HRCardHireAndLeaveDateV1Model model) {
		User actor = requesterService.getRequester(actorId);
		User user = commonService.getUser(userId);
		// The || joins two refusal cases: the actor is in another company, or all three of the
		// following hold. The actor is not the user, the actor is not a master, and no department
		// of the user has a member row of the actor that is master of that department. Example:
		// the user belongs to department 7 and one of the actor's member rows is a master row for
		// department 7, so noneMatch is false and the write is allowed.
		if (!actor.getCompanyId().equals(user.getCompanyId()) || !actorId.equals(userId) && !cardWebService.isMaster(actor)
				&& deptMemberRepository.findByUserId(userId).stream().noneMatch(member -> deptMemberRepository.findByUserId(actorId).stream()
						.anyMatch(own -> own.isMaster() && own.getDeptId().equals(member.getDeptId())))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		setDates(user, model);
	}

	@Transactional(readOnly = true)
	public HRCardDetailV1Model getHRCardDetailForServer(Long accountId, Long userId) {
		User user = commonService.getUser(userId);
		// The account's user, as checkSameCompany returns it, goes through the same canRead rule
		// as an OAuth caller.
		if (!infoWebService.canRead(requesterService.checkSameCompany(accountId, user.getCompanyId()), user)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return infoWebService.getCard(user, new HRCardDetailV1Model());
	}

	public void updateHRCardDetailForServer(Long accountId, Long userId, HRCardDetailUpdateV1Model model) {
		User user = commonService.getUser(userId);
		// Rights are checked per section inside updateCard through checkWrite, against the user
		// that checkSameCompany returns.
		infoWebService.updateCard(requesterService.checkSameCompany(accountId, user.getCompanyId()), user, model);
	}

	public void updateHireAndLeaveDateForServer(Long accountId, Long userId, HRCardHireAndLeaveDateV1Model model) {
		User user = commonService.getUser(userId);
		// A server may set the dates only when its account user is an HR card master.
		if (!cardWebService.isMaster(requesterService.checkSameCompany(accountId, user.getCompanyId()))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		setDates(user, model);
	}

	/**
	 * An empty date becomes null and clears the stored date; a malformed one throws
	 * BadRequestException before userService.save is reached.
	 */
	private void setDates(User user, HRCardHireAndLeaveDateV1Model model) {
		user.setHireDate(HRCardInfoWebService.day(model.getHireDate()));
		user.setLeaveDate(HRCardInfoWebService.day(model.getLeaveDate()));
		userService.save(user);
	}
}
