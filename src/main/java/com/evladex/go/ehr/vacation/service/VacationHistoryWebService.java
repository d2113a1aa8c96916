/*
 * Builds the history listings for the vacation pages. getHistories reads all of a company's
 * histories, filters them in memory by user, by a creation-day range and by a user-name keyword,
 * then hands them to ModelSorter for paging. getUserHistory returns the histories of the one term
 * that holds a given day. Both build their rows through toModel, which copies the names from a
 * user model passed in and loads the actor's name for each row.
 */
package com.evladex.go.ehr.vacation.service;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.component.VacationAuthHelper;
import com.evladex.go.ehr.vacation.domain.Vacation;
import com.evladex.go.ehr.vacation.domain.VacationHistory;
import com.evladex.go.ehr.vacation.domain.model.VacationHistoryModel;
import com.evladex.go.ehr.vacation.domain.model.VacationUsageQueryModel;
import com.evladex.go.ehr.vacation.repository.VacationHistoryRepository;

/**
 * The changes of vacation points: a user's of a term, and the company's (a master's), the last first.
 */
@Service
@Transactional(readOnly = true)
public class VacationHistoryWebService {

	@Autowired
	private VacationHistoryRepository historyRepository;

	@Autowired
	private VacationService vacationService;

	@Autowired
	private VacationAuthHelper authHelper;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	public PageModel<VacationHistoryModel> getHistories(Long actorId, Long companyId, VacationUsageQueryModel query, PageParamModel pageParam) {
		authHelper.validateMaster(actorId);
		// Users are indexed by id once, so each history row finds its user without another query;
		// Collectors.toMap throws on duplicate ids.
		Map<Long, SimpleUserModel> users = commonService.getUsers(companyId, null, false, null, null).stream()
				.collect(Collectors.toMap(SimpleUserModel::getId, Function.identity()));
		// Both day bounds are inclusive because the creation time is cut to yyyy-MM-dd and
		// compared as text, so a row created late on the start day itself is kept.
		List<VacationHistoryModel> models = historyRepository.findByCompanyIdOrderByIdDesc(companyId).stream()
				.filter(history -> (query.getUserId() == null || query.getUserId().equals(history.getUserId()))
						&& (StringUtil.isEmpty(query.getStartDate()) || VacationService.day(history.getCreatedAt()).compareTo(query.getStartDate()) >= 0)
						&& (StringUtil.isEmpty(query.getEndDate()) || VacationService.day(history.getCreatedAt()).compareTo(query.getEndDate()) <= 0))
				.map(history -> toModel(history, users.get(history.getUserId())))
				.filter(model -> StringUtil.isEmpty(query.getKeyword())
						|| model.getUserName() != null && model.getUserName().toLowerCase().contains(query.getKeyword().toLowerCase()))
				.collect(Collectors.toList());
		// All filtering is done before this call, so the paging here sees only the matching rows.
		return ModelSorter.page(models, pageParam.getPage(), pageParam.getOffset(), pageParam.getProperty(), pageParam.getDirection());
	}

	/** The changes of the user's term holding the day. */
	public List<VacationHistoryModel> getUserHistory(Long actorId, Long userId, String baseDate) {
		// validateReader checks access and also returns the target user, whose id and name are
		// reused below.
		User user = authHelper.validateReader(actorId, userId);
		// An empty baseDate means today, and one that is not yyyy-MM-dd ends in
		// BadRequestException inside parse.
		Vacation vacation = vacationService.findByDateAndUserId(VacationWebService.parse(baseDate), userId);
		// A day with no term gives an empty list, not an error.
		if (vacation == null) {
			return Collections.emptyList();
		}
		SimpleUserModel simple = new SimpleUserModel(user.getId(), user.getName());
		// The department name is looked up once and shared by every row, since all the rows belong
		// to this one user.
		simple.setDeptName(commonService.getDeptName(userId));
		return vacationService.getHistories(vacation.getId()).stream().map(history -> toModel(history, simple)).collect(Collectors.toList());
	}

	private VacationHistoryModel toModel(VacationHistory history, SimpleUserModel user) {
		VacationHistoryModel model = new VacationHistoryModel(history);
		if (user != null) {
			model.setUserName(user.getName());
			model.setDeptName(user.getDeptName());
		}
		// Rows without an actor, such as the transfers written by adjustTransfer, get a null actor
		// name; every other row loads its actor separately.
		User actor = history.getActorId() == null ? null : userService.get(history.getActorId());
		model.setActorName(actor == null ? null : actor.getName());
		return model;
	}
}
