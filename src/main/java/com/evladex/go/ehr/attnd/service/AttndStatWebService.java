/*
 * Builds attendance statistics rows for a company's or department's listed users over one day, a
 * caller-given week range or a calendar month, returned either as a page or as spreadsheet rows.
 * Each public method turns its date strings into a from..to range and passes it to stats with a
 * factory for the row type. stats checks the range and the viewer, then merges the stored per-user
 * counts and per-status day tallies into one row per listed user. The spreadsheet variants also
 * pass the rows through excel, which gives every row the company's status ids.
 */
package com.evladex.go.ehr.attnd.service;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.domain.AttndRecordStatus;
import com.evladex.go.ehr.attnd.domain.AttndStat;
import com.evladex.go.ehr.attnd.domain.AttndStat.StatType;
import com.evladex.go.ehr.attnd.domain.model.AttndCompanyStatusModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelStatModel;
import com.evladex.go.ehr.attnd.domain.model.AttndStatModel;
import com.evladex.go.ehr.attnd.repository.AttndRecordStatusRepository;
import com.evladex.go.ehr.common.service.EhrCommonService;

/**
 * The company's (or a department's) attendance counted per user over a day, a week (its first and
 * last day given) or a month, from the stored records; for a manager or a head of the department.
 */
@Service
@Transactional(readOnly = true)
public class AttndStatWebService {

	/**
	 * Gives the stored per-user counts for a period type and a date range.
	 */
	@Autowired
	private AttndStatService statService;

	/**
	 * Reads the per-day status records of a company between two log dates.
	 */
	@Autowired
	private AttndRecordStatusRepository statusRepository;

	/**
	 * Gives the company's status list, whose ids become the spreadsheet's status columns.
	 */
	@Autowired
	private AttndConfigWebService configWebService;

	/**
	 * Decides whether the actor may view the company's or the department's statistics.
	 */
	@Autowired
	private AttndAuthHelper authHelper;

	/**
	 * Gives the listed users, filtered by keyword and ordered by name.
	 */
	@Autowired
	private EhrCommonService commonService;

	public PageModel<AttndStatModel> getDailyStat(Long actorId, Long companyId, String baseDate, int page, int offset, String property, String direction,
			String searchType, String keyword, Long deptId) {
		// One day is both ends of the range, so a daily row counts only baseDate.
		LocalDate day = TimeHelper.day(baseDate);
		// The whole list is built first and only then handed to OrgReader.toPageModel with page
		// and offset.
		return OrgReader.toPageModel(stats(actorId, companyId, StatType.DAILY, day, day, keyword, direction, deptId, AttndStatModel::new), page, offset);
	}

	public List<AttndExcelStatModel> getExcelDailyStat(Long actorId, Long companyId, String baseDate, String property, String direction, String searchType,
			String keyword, Long deptId) {
		LocalDate day = TimeHelper.day(baseDate);
		return excel(stats(actorId, companyId, StatType.DAILY, day, day, keyword, direction, deptId, AttndExcelStatModel::new), companyId);
	}

	public PageModel<AttndStatModel> getWeeklyStat(Long actorId, Long companyId, String startDate, String endDate, int page, int offset, String property,
			String direction, String searchType, String keyword, Long deptId) {
		// The week's ends come from the caller unchanged; stats rejects an end before the start.
		return OrgReader.toPageModel(stats(actorId, companyId, StatType.WEEKLY, TimeHelper.day(startDate), TimeHelper.day(endDate), keyword, direction, deptId,
				AttndStatModel::new), page, offset);
	}

	public List<AttndExcelStatModel> getExcelWeeklyStat(Long actorId, Long companyId, String startDate, String endDate, String property, String direction,
			String searchType, String keyword, Long deptId) {
		return excel(stats(actorId, companyId, StatType.WEEKLY, TimeHelper.day(startDate), TimeHelper.day(endDate), keyword, direction, deptId,
				AttndExcelStatModel::new), companyId);
	}

	/** The month of baseDate (a day of it, or yyyy-MM). */
	public PageModel<AttndStatModel> getMonthlyStat(Long actorId, Long companyId, String baseDate, int page, int offset, String property, String direction,
			String searchType, String keyword, Long deptId) {
		YearMonth month = TimeHelper.month(baseDate);
		// The range covers the whole month: a 30-day month gives day 1 through day 30.
		return OrgReader.toPageModel(stats(actorId, companyId, StatType.MONTHLY, month.atDay(1), month.atEndOfMonth(), keyword, direction, deptId,
				AttndStatModel::new), page, offset);
	}

	public List<AttndExcelStatModel> getExcelMonthlyStat(Long actorId, Long companyId, String baseDate, String property, String direction, String searchType,
			String keyword, Long deptId) {
		YearMonth month = TimeHelper.month(baseDate);
		return excel(stats(actorId, companyId, StatType.MONTHLY, month.atDay(1), month.atEndOfMonth(), keyword, direction, deptId, AttndExcelStatModel::new),
				companyId);
	}

	/** Each listed user's counts over the days from..to (none for a user without records). */
	private <T extends AttndStatModel> List<T> stats(Long actorId, Long companyId, StatType type, LocalDate from, LocalDate to, String keyword,
			String direction, Long deptId, Supplier<T> maker) {
		// Equal ends are allowed, which is what the daily methods pass.
		if (to.isBefore(from)) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The viewer check runs before any data is read, so a refused actor causes no queries.
		authHelper.checkViewer(actorId, companyId, deptId);
		// Keyed by user id. Collectors.toMap throws IllegalStateException if two counts share one
		// user id.
		Map<Long, AttndStat> counts = statService.count(companyId, type, from.toString(), from, to).stream()
				.collect(Collectors.toMap(AttndStat::getUserId, Function.identity()));
		// Log dates are compared as ISO yyyy-MM-dd strings. Grouping by user lets each row find
		// its own records directly.
		Map<Long, List<AttndRecordStatus>> statuses = statusRepository.findByCompanyIdAndLogDateBetween(companyId, from.toString(), to.toString()).stream()
				.collect(Collectors.groupingBy(AttndRecordStatus::getUserId));
		// Rows follow the user list from getUsers. A user without stored counts still gets a row,
		// with only name, department and status tallies.
		return commonService.getUsers(companyId, deptId, false, keyword, direction).stream().map((SimpleUserModel user) -> {
			T model = maker.get();
			AttndStat count = counts.get(user.getId());
			if (count != null) {
				// BeanUtils copies same-named properties. It runs before the user fields are set,
				// so those fields always come from the user and not from the count.
				BeanUtils.copyProperties(count, model);
			}
			model.setUserId(user.getId());
			model.setUserName(user.getName());
			model.setDeptName(user.getDeptName());
			// Each record adds one day to its status id. For example, three records of status 5
			// and one of status 7 give {5=3, 7=1}.
			statuses.getOrDefault(user.getId(), Collections.emptyList())
					.forEach(status -> model.getStatusDays().merge(status.getCompanyStatusId(), 1, Integer::sum));
			return model;
		}).collect(Collectors.toList());
	}

	/** The rows with the company's statuses as their last columns. */
	private List<AttndExcelStatModel> excel(List<AttndExcelStatModel> models, Long companyId) {
		// The ids keep the order in which getCompanyStatues returns the statuses.
		List<Long> statusIds = configWebService.getCompanyStatues(companyId).stream().map(AttndCompanyStatusModel::getId).collect(Collectors.toList());
		// Every row gets the same list instance.
		models.forEach(model -> model.setStatusIds(statusIds));
		return models;
	}
}
