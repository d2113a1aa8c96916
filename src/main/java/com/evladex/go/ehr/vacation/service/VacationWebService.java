/*
 * Serves the vacation pages and the batch triggers on top of VacationService. Reads resolve a user
 * and a day (today when none is given) and delegate to getDetail or to the histories of the term
 * holding that day. Grants check that the actor is a master and that the target user is in the
 * actor's company, then go through grant or addPoint. Config reads and writes go through
 * EhrCommonService. The adjust methods run expiry, monthly auto-creation and the carry-over of
 * leftover balances for a triggered day, optionally limited to one company and one user.
 */
package com.evladex.go.ehr.vacation.service;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.DayOfWeek;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.vacation.component.CompanyVacationAutoCreator;
import com.evladex.go.ehr.vacation.component.VacationAuthHelper;
import com.evladex.go.ehr.vacation.domain.Vacation;
import com.evladex.go.ehr.vacation.domain.model.AdminConfigModel;
import com.evladex.go.ehr.vacation.domain.model.AutoCreateModel;
import com.evladex.go.ehr.vacation.domain.model.CompanyManageConfig;
import com.evladex.go.ehr.vacation.domain.model.VacationCountModel;
import com.evladex.go.ehr.vacation.domain.model.VacationDetailModel;
import com.evladex.go.ehr.vacation.domain.model.VacationDetailOptionModel;
import com.evladex.go.ehr.vacation.domain.model.VacationIdsModel;
import com.evladex.go.ehr.vacation.domain.model.VacationModel;
import com.evladex.go.ehr.vacation.domain.model.VacationPointItemModel;
import com.evladex.go.ehr.vacation.domain.model.VacationUpdateModel;
import com.evladex.go.ehr.vacation.repository.VacationRepository;

/**
 * The vacation pages: balances, grants by a master, the company's settings and the admin's batch
 * triggers.
 */
@Service
@Transactional
public class VacationWebService {

	@Autowired
	private VacationService vacationService;

	@Autowired
	private VacationRepository vacationRepository;

	@Autowired
	private VacationAuthHelper authHelper;

	@Autowired
	private CompanyVacationAutoCreator autoCreator;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyService companyService;

	@Transactional(readOnly = true)
	public VacationDetailModel getMyVacation(Long userId, Date baseDate) {
		// The user's own detail: a null baseDate becomes today through day.
		return vacationService.getDetail(commonService.getUser(userId), VacationService.day(baseDate), new VacationDetailModel());
	}

	@Transactional(readOnly = true)
	public VacationDetailOptionModel getUserVacation(Long actorId, Long userId, Date baseDate) {
		User user = authHelper.validateReader(actorId, userId);
		VacationDetailOptionModel model = vacationService.getDetail(user, VacationService.day(baseDate), new VacationDetailOptionModel());
		// editable tells the page whether the actor may grant points; it is a master check on the
		// actor, separate from read access.
		model.setEditable(authHelper.isMaster(commonService.getUser(actorId)));
		return model;
	}

	/** The grants and uses of the user's term holding the day (today when none). */
	@Transactional(readOnly = true)
	public List<VacationPointItemModel> getVacationPointItem(Long userId, Long actorId, String baseDate) {
		authHelper.validateReader(actorId, userId);
		// parse keeps only the first ten characters of baseDate, so a value with a time part still
		// finds its day's term.
		Vacation vacation = vacationService.findByDateAndUserId(parse(baseDate), userId);
		return vacation == null ? Collections.emptyList()
				: vacationService.getHistories(vacation.getId()).stream().map(VacationPointItemModel::new).collect(Collectors.toList());
	}

	public void addPointAndUpdateHireDate(Long actorId, Long userId, VacationUpdateModel model) {
		// validateMaster returns the actor, whose company bounds which users may be granted; a
		// user of another company is reported as not found.
		User actor = authHelper.validateMaster(actorId);
		User user = commonService.getUser(userId);
		if (!user.getCompanyId().equals(actor.getCompanyId())) {
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_USER);
		}
		// grant sets the hire date first when one is given, then adds the points to today's term,
		// opening that term when needed.
		vacationService.grant(user, actorId, model);
	}

	public void addPointAll(Long actorId, Long companyId, VacationUpdateModel model) {
		authHelper.validateMaster(actorId);
		// Every active user gets the same points and reason in today's term; the model's hire date
		// is not applied here.
		for (User user : userService.getActiveUsers(Collections.singletonList(companyId))) {
			vacationService.addPoint(user, VacationService.day(null), model.getPoint(), model.getReason(), actorId);
		}
	}

	public void addPoints(Long actorId, VacationIdsModel model) {
		// Each model carries only points and a reason, so no hire date changes; the master and
		// same-company checks run again for every id in the loop.
		for (Long userId : model.getIds()) {
			VacationUpdateModel point = new VacationUpdateModel();
			point.setPoint(model.getPoint());
			point.setReason(model.getReason());
			addPointAndUpdateHireDate(actorId, userId, point);
		}
	}

	/** The days from start to end (yyyy-MM-dd) less the closed days of the week. */
	@Transactional(readOnly = true)
	public VacationCountModel getVacationCount(Long companyId, String startDate, String endDate, Map<DayOfWeek, Boolean> closedDayOfWeek,
			String calculationType) {
		// Days are counted inclusively: with no closed days, equal start and end give 1, and a
		// start after the end gives 0.
		int count = 0;
		try {
			// The end date is parsed again on every pass, and a parse failure of either date
			// becomes BadRequestException.
			for (LocalDate day = LocalDate.parse(startDate); !day.isAfter(LocalDate.parse(endDate)); day = day.plusDays(1)) {
				// A day is skipped only when the map holds TRUE for its weekday, so a missing
				// entry or FALSE counts the day.
				if (!Boolean.TRUE.equals(closedDayOfWeek.get(DayOfWeek.of(day)))) {
					count++;
				}
			}
		} catch (DateTimeParseException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
		}
		return new VacationCountModel(count);
	}

	@Transactional(readOnly = true)
	public CompanyManageConfig getCompanyManageConfig(Long actorId, Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.VACATION_MANAGE, CompanyManageConfig.class);
	}

	public void saveCompanyManageConfig(Long actorId, Long companyId, CompanyManageConfig config) {
		authHelper.validateMaster(actorId);
		// Only a master can replace the config, and the object is saved whole, as given.
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_MANAGE, config);
	}

	@Transactional(readOnly = true)
	public AutoCreateModel getAutoCreateConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.VACATION_AUTOCREATE, AutoCreateModel.class);
	}

	public void saveAutoCreateConfig(Long actorId, Long companyId, AutoCreateModel model) {
		authHelper.validateMaster(actorId);
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_AUTOCREATE, model);
	}

	@Transactional(readOnly = true)
	public List<VacationModel> getVacationsByUser(Long userId) {
		// Terms come newest first by start date.
		return vacationRepository.findByUserIdOrderByStartDateDesc(userId).stream().map(VacationModel::new).collect(Collectors.toList());
	}

	@Transactional(readOnly = true)
	public AdminConfigModel getAdminConfig(Long companyId) {
		return commonService.getConfig(companyId, DefinedCompanyConfig.VACATION_ADMIN, AdminConfigModel.class);
	}

	public void updateAdminConfig(Long companyId, AdminConfigModel model) {
		commonService.saveConfig(companyId, DefinedCompanyConfig.VACATION_ADMIN, model);
	}

	/** Opens today's term for each active user of the company who has none. */
	public void createVacationIfEmptyBy(Long actorId, Long companyId) {
		// getOrCreate opens a term only when none holds today, so repeated calls add no duplicates
		// and existing terms are left alone.
		for (User user : userService.getActiveUsers(Collections.singletonList(companyId))) {
			vacationService.getOrCreate(user, VacationService.day(null));
		}
	}

	public void adjustExpirationPoint(LocalDate triggeredDate, Long companyId, Long userId) {
		// The LocalDate becomes a Date so that expire can format it back to yyyy-MM-dd; terms
		// ending before that day are closed.
		vacationService.expire(toDate(triggeredDate), companyId, userId);
	}

	/** The monthly auto-creation at the day, for the company (or every company) that has it on. */
	public void adjustMonthVacationAutoCreation(LocalDate triggeredDate, Long companyId, Long userId) {
		// A null companyId runs every company, otherwise only the given one; the userId is passed
		// down to limit the creation.
		for (Company company : companies(companyId)) {
			if (getAutoCreateConfig(company.getId()).isUse()) {
				autoCreator.executeAutoCreation(toDate(triggeredDate), company.getId(), userId);
			}
		}
	}

	/** Moves what is left of the terms ended before the day into the users' terms holding the day. */
	public void adjustTransfer(LocalDate triggeredDate, Long companyId, Long userId) {
		// This reads terms that ended before the day and are not yet marked expired. It must
		// therefore run before adjustExpirationPoint for the same day, or those terms would no
		// longer be found.
		for (Vacation ended : vacationService.getExpiredVacationsByDate(toDate(triggeredDate))) {
			User user = userService.get(ended.getUserId());
			// Only positive leftovers move; a missing user, another company or another user skips
			// the term.
			if (ended.getPoint() > 0 && user != null && (companyId == null || companyId.equals(ended.getCompanyId()))
					&& (userId == null || userId.equals(ended.getUserId()))) {
				double left = ended.getPoint();
				// The use is written on the ended term's last day, so it lands in that term and
				// brings its balance to zero. The grant lands in the term holding the triggered
				// day, which is opened if needed. For example, 3 points left gives -3 there and +3
				// here.
				vacationService.addPoint(user, ended.getEndDate(), -left, "transfer", null);
				vacationService.addPoint(user, triggeredDate.toString(), left, "transfer", null);
			}
		}
	}

	private List<Company> companies(Long companyId) {
		// The full company list when no id is given.
		return companyId == null ? companyService.getAllCompanies() : Collections.singletonList(companyService.getCompany(companyId));
	}

	private static Date toDate(LocalDate day) {
		// java.sql.Date.valueOf gives local midnight of that day, which day formats back to the
		// same yyyy-MM-dd.
		return java.sql.Date.valueOf(day);
	}

	static Date parse(String day) {
		try {
			// An empty value means now. Otherwise only the first ten characters are parsed, and
			// anything that is not yyyy-MM-dd becomes BadRequestException.
			return StringUtil.isEmpty(day) ? new Date() : java.sql.Date.valueOf(LocalDate.parse(day.substring(0, Math.min(10, day.length()))));
		} catch (DateTimeParseException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
		}
	}
}
