/*
 * Shows a manager the counted timelines of a company's or department's users. Each public method
 * checks the caller through authHelper.checkViewer, either directly or by way of
 * getCompanyTimeline or warnings, before any user is read. Counting always goes through
 * TimelineOneDayService.getDays, one call per user for the chosen month or range. The dashboard
 * builds every late, early and absent warning of the range in memory, then counts them for the
 * summary or sorts them and cuts out one page for the list and its workbook.
 */
package com.evladex.go.ehr.timeline.service.web;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.workbook.DaouWorkBook;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.model.TimelineUserSummaryModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;
import com.evladex.go.ehr.timeline.model.request.TimelineCompanyQueryInfo;
import com.evladex.go.ehr.timeline.model.request.TimelineDashboardQueryInfo;
import com.evladex.go.ehr.timeline.model.stat.TimelineCompanyStatsModel;
import com.evladex.go.ehr.timeline.model.stat.TimelineDashboardSummary;
import com.evladex.go.ehr.timeline.model.stat.TimelineWarningModel;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * The company's timelines for a manager (a department's also for its heads): each user's month
 * counted, and the dashboard of the days late, early or absent, with their workbooks.
 */
@Service
@Transactional
public class TimelineCompanyWebService {

	@Autowired
	private TimelineOneDayService oneDayService;

	@Autowired
	private AttndAuthHelper authHelper;

	@Autowired
	private EhrCommonService commonService;

	/**
	 * Used only for its workbook builder.
	 */
	@Autowired
	private TimelineUserWebService userWebService;

	/** A page of the users (by name), each with his month counted. */
	public TimelineCompanyStatsModel getCompanyTimeline(PageParamModel pageParamModel, GoClientInfo goClientInfo, TimelineCompanyQueryInfo companyQueryInfo) {
		authHelper.checkViewer(goClientInfo.getUserId(), goClientInfo.getCompanyId(), companyQueryInfo.getDeptId());
		// The current month when the query gives no base date.
		YearMonth month = TimelineUserWebService.month(companyQueryInfo.getBaseDate());
		// The users of the company, or of the department when one is given, filtered by keyword
		// and sorted by direction; one page is then cut from that list.
		PageModel<SimpleUserModel> users = OrgReader.toPageModel(commonService.getUsers(goClientInfo.getCompanyId(), companyQueryInfo.getDeptId(), true,
				companyQueryInfo.getKeyword(), pageParamModel.getDirection()), pageParamModel.getPage(), pageParamModel.getOffset());
		// Each user on the page is reloaded as a full User and his whole month is counted, so the
		// work grows with the page size.
		List<TimelineUserSummaryModel> summaries = users.getContent().stream().map(user -> new TimelineUserSummaryModel(user, month.toString(),
				oneDayService.getDays(commonService.getUser(user.getId()), month.atDay(1), month.atEndOfMonth()))).collect(Collectors.toList());
		return new TimelineCompanyStatsModel(month.toString(), summaries, users.getPageInfo());
	}

	public DaouWorkBook getCompanyTimelineWorkBook(PageParamModel pageParamModel, GoClientInfo goClientInfo, TimelineCompanyQueryInfo companyQueryInfo) {
		// The rows cover the same single page as the list view, not all users.
		TimelineCompanyStatsModel stats = getCompanyTimeline(pageParamModel, goClientInfo, companyQueryInfo);
		List<String[]> rows = stats.getUsers().stream().map(user -> new String[] { user.getUserName(), user.getDeptName(), String.valueOf(user.getWorkdays()),
				String.valueOf(user.getAttendDays()), String.valueOf(user.getLateDays()), String.valueOf(user.getEarlyDays()), String.valueOf(user.getAbsentDays()),
				TimeHelper.duration(user.getWorkingMinutes()) }).collect(Collectors.toList());
		// The column keys become the translated header, and the file is named after the month.
		return userWebService.workBook(stats.getMonth(), rows, "name", "dept", "workdays", "attenddays", "late", "early", "absent", "worktime");
	}

	public TimelineDashboardSummary getDashboardSummary(GoClientInfo goClientInfo, TimelineDashboardQueryInfo dashboardQueryInfo) {
		// warnings fills in the summary's dates and user count; the three counts are added below.
		TimelineDashboardSummary summary = new TimelineDashboardSummary();
		List<TimelineWarningModel> warnings = warnings(goClientInfo, dashboardQueryInfo, summary, null);
		// Counted over every warning of the range, not a page; a day both late and early counts
		// once in each.
		summary.setLateCount(count(warnings, "LATE"));
		summary.setEarlyCount(count(warnings, "EARLY"));
		summary.setAbsentCount(count(warnings, "ABSENT"));
		return summary;
	}

	/** A page of the warnings by day (then user). */
	public PageModel<TimelineWarningModel> getDashboardList(GoClientInfo goClientInfo, TimelineDashboardQueryInfo dashboardQueryInfo,
			PageParamModel pageParamModel) {
		// A throwaway summary is passed because warnings always writes into one.
		return OrgReader.toPageModel(warnings(goClientInfo, dashboardQueryInfo, new TimelineDashboardSummary(), pageParamModel.getDirection()),
				pageParamModel.getPage(), pageParamModel.getOffset());
	}

	public DaouWorkBook getDashboardWorkBook(GoClientInfo goClientInfo, TimelineDashboardQueryInfo dashboardQueryInfo, PageParamModel pageParamModel) {
		// Only the current page's warnings become rows.
		List<String[]> rows = getDashboardList(goClientInfo, dashboardQueryInfo, pageParamModel).getContent().stream().map(warning -> new String[] {
				warning.getWorkingDay(), warning.getUserName(), warning.getDeptName(), warning.getWarning(), warning.getClockIn(), warning.getClockOut() })
				.collect(Collectors.toList());
		// The file is named after the start date as the query gave it.
		return userWebService.workBook(dashboardQueryInfo.getStartDate(), rows, "date", "name", "dept", "warning", "clockin", "clockout");
	}

	/** Keeps the users' day (the query's, today when not given) by the group that applies to each now. */
	public void syncTimeline(GoClientInfo goClientInfo, TimelineCompanyQueryInfo companyQueryInfo) {
		// A null department makes this a company-wide viewer check.
		authHelper.checkViewer(goClientInfo.getUserId(), goClientInfo.getCompanyId(), null);
		// The group is looked up for the chosen date itself, so the date's rows take the version
		// that applies on that date.
		oneDayService.syncGroup(goClientInfo.getCompanyId(),
				StringUtil.isEmpty(companyQueryInfo.getBaseDate()) ? LocalDate.now() : TimeHelper.day(companyQueryInfo.getBaseDate()));
	}

	private List<TimelineWarningModel> warnings(GoClientInfo goClientInfo, TimelineDashboardQueryInfo query, TimelineDashboardSummary summary,
			String direction) {
		authHelper.checkViewer(goClientInfo.getUserId(), goClientInfo.getCompanyId(), query.getDeptId());
		LocalDate from = TimeHelper.day(query.getStartDate());
		// Without an end date the range is the start date alone.
		LocalDate to = StringUtil.isEmpty(query.getEndDate()) ? from : TimeHelper.day(query.getEndDate());
		// A reversed range is refused rather than yielding no days.
		if (to.isBefore(from)) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// No keyword or sort is passed, so all users that the call returns for the company or
		// department are counted.
		List<SimpleUserModel> users = commonService.getUsers(goClientInfo.getCompanyId(), query.getDeptId(), true, null, null);
		summary.setStartDate(from.toString());
		summary.setEndDate(to.toString());
		summary.setUserCount(users.size());
		List<TimelineWarningModel> warnings = new ArrayList<>();
		for (SimpleUserModel user : users) {
			for (Day day : oneDayService.getDays(commonService.getUser(user.getId()), from, to)) {
				// One day may give up to three warnings, added in the order late, early, absent.
				for (String warning : new String[] { day.isLate() ? "LATE" : null, day.isEarly() ? "EARLY" : null, day.isAbsent() ? "ABSENT" : null }) {
					if (warning != null) {
						warnings.add(new TimelineWarningModel(user, day, warning));
					}
				}
			}
		}
		Comparator<TimelineWarningModel> byDay = Comparator.comparing(TimelineWarningModel::getWorkingDay);
		// Only "desc", in any case, reverses the order; any other value, null included, sorts
		// ascending. The sort is stable, so within a day the users keep their order and each
		// user's warnings keep theirs.
		warnings.sort("desc".equalsIgnoreCase(direction) ? byDay.reversed() : byDay);
		return warnings;
	}

	private static int count(List<TimelineWarningModel> warnings, String warning) {
		// Matches the warning text exactly, case included.
		return (int) warnings.stream().filter(each -> each.getWarning().equals(warning)).count();
	}
}
