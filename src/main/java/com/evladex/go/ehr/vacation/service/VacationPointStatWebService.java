/*
 * Computes balance statistics by calling VacationService.getDetail for each user at the base date,
 * then adding the employee number, department and status. The single-user form needs read access.
 * The department and company forms need a master, and the company form loads every user, filters
 * the results in memory by department, name, status and hire-date range, and then pages them
 * through ModelSorter.
 */
package com.evladex.go.ehr.vacation.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.component.VacationAuthHelper;
import com.evladex.go.ehr.vacation.domain.model.VacationPointStatModel;

/**
 * The vacation statistics: each user's term at the base date (today when none), by user,
 * department or company. Others' are a master's.
 */
@Service
@Transactional(readOnly = true)
public class VacationPointStatWebService {

	@Autowired
	private VacationService vacationService;

	@Autowired
	private VacationAuthHelper authHelper;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	public VacationPointStatModel getVacationPointStat(Long actorId, Long companyId, Long userId, String baseDate) {
		// The three-argument stat is called with a null department, since no user model carrying
		// one is at hand here.
		return stat(authHelper.validateReader(actorId, userId), baseDate, null);
	}

	public List<VacationPointStatModel> getVacationPointStatsByDept(Long deptId, String baseDate, Long actorId, String direction) {
		User actor = authHelper.validateMaster(actorId);
		// The department filter and the sort direction go to the user lookup, so the result keeps
		// that order; the company is the actor's own, not a parameter.
		return commonService.getUsers(actor.getCompanyId(), deptId, false, null, direction).stream().map(user -> stat(user, baseDate))
				.collect(Collectors.toList());
	}

	public PageModel<VacationPointStatModel> getVacationPointStatsByCompany(Long actorId, Long companyId, String baseDate, String deptName,
			String userName, String userStatus, Date startHireDate, Date endHireDate, int page, int offset, String property, String direction) {
		authHelper.validateMaster(actorId);
		// The hire-date bounds become yyyy-MM-dd text so they compare with the models' hire-date
		// strings; both bounds are inclusive.
		String from = startHireDate == null ? null : VacationService.day(startHireDate);
		String to = endHireDate == null ? null : VacationService.day(endHireDate);
		// Each user is loaded again by id and given a detail lookup before any filter applies, so
		// a company of n users costs n of each.
		List<VacationPointStatModel> models = commonService.getUsers(companyId, null, false, null, null).stream().map(user -> stat(user, baseDate))
				.filter(model -> contains(model.getDeptName(), deptName) && contains(model.getUserName(), userName)
						&& (userStatus == null || userStatus.equalsIgnoreCase(model.getUserStatus()))
						&& (from == null || model.getHireDate() != null && model.getHireDate().compareTo(from) >= 0)
						&& (to == null || model.getHireDate() != null && model.getHireDate().compareTo(to) <= 0))
				.collect(Collectors.toList());
		return ModelSorter.page(models, page, offset, property, direction);
	}

	private static boolean contains(String value, String word) {
		// A null word matches everything, while a null value matches only when no word is given;
		// the match is a case-insensitive substring test.
		return word == null || value != null && value.toLowerCase().contains(word.toLowerCase());
	}

	private VacationPointStatModel stat(SimpleUserModel user, String baseDate) {
		// The simple model supplies only the id and the department; the full User is loaded to get
		// the hire date, employee number and status.
		return stat(userService.get(user.getId()), baseDate, user.getDeptName());
	}

	private VacationPointStatModel stat(User user, String baseDate, String deptName) {
		// parse turns an empty baseDate into today, and day formats it back to text. A user with
		// no term still gets the term dates the day falls in, with no vacation id set.
		VacationPointStatModel model = vacationService.getDetail(user, VacationService.day(VacationWebService.parse(baseDate)), new VacationPointStatModel());
		model.setEmployeeNumber(user.getEmployeeNumber());
		model.setDeptName(deptName);
		// The status is read with name() directly, so the user must have a non-null status.
		model.setUserStatus(user.getStatus().name());
		return model;
	}
}
