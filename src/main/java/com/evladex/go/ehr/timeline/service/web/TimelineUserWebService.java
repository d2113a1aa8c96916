/*
 * Shows one user's timeline to whoever may read it. Each public method that reads a timeline
 * resolves the target user through authService.check with read access, picks a month from the base
 * date (the current one when it is empty) and counts the month's days through
 * TimelineOneDayService.getDays. month and the workbook builder are also used by
 * TimelineCompanyWebService, so their behaviour is shared by the company views.
 */
package com.evladex.go.ehr.timeline.service.web;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.workbook.DaouWorkBook;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.BooleanModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.common.domain.model.EhrBasicConfigModel;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.model.TimelineApprLinkModel;
import com.evladex.go.ehr.timeline.model.TimelineChangeHistoryModel;
import com.evladex.go.ehr.timeline.model.TimelineUserSummaryModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;
import com.evladex.go.ehr.timeline.model.request.TimelineUserQueryInfo;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * A user's timeline as he (or who may read it) sees it: his month counted, as a calendar and as a
 * workbook, the changes made to it, and what the company set for it.
 */
@Service
@Transactional
public class TimelineUserWebService {

	@Autowired
	private TimelineOneDayService oneDayService;

	@Autowired
	private TimelineWebAuthService authService;

	@Autowired
	private AttndAuthHelper attndAuthHelper;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public TimelineUserSummaryModel getSummary(GoClientInfo clientInfo, TimelineUserQueryInfo userQueryInfo) {
		// The query resolves the user id against the client, so the target may be the caller
		// himself.
		User user = authService.check(clientInfo.getUserId(), userQueryInfo.getUserId(clientInfo), false);
		YearMonth month = month(userQueryInfo.getBaseDate());
		return new TimelineUserSummaryModel(new SimpleUserModel(user), month.toString(), days(user, month));
	}

	public TimelineMonthModel getMonth(GoClientInfo clientInfo, Long userId, String baseDate) {
		User user = authService.check(clientInfo.getUserId(), userId, false);
		TimelineMonthModel model = new TimelineMonthModel();
		model.setUserId(user.getId());
		// The month is parsed twice from the same text and gives the same value both times.
		model.setMonth(month(baseDate).toString());
		model.setDays(days(user, month(baseDate)));
		return model;
	}

	/** The month's days, a row each. */
	public DaouWorkBook getSummaryWorkBook(GoClientInfo clientInfo, Long userId, String baseDate) {
		User user = authService.check(clientInfo.getUserId(), userId, false);
		YearMonth month = month(baseDate);
		List<String[]> rows = days(user, month).stream().map(TimelineUserWebService::row).collect(Collectors.toList());
		// Named by login id and month, giving a file such as timeline_<login id>_<yyyy-MM>.xlsx.
		return workBook(user.getLoginId() + "_" + month, rows, "date", "group", "clockin", "clockout", "worktime", "late", "early", "absent");
	}

	/** A workbook "timeline_(name).xlsx" of the rows under the columns' names. */
	public DaouWorkBook workBook(String name, List<String[]> rows, String... columns) {
		// Each column key is looked up as the message "ehr.excel.<key>"; the rows are expected to
		// follow the same column order.
		String[] header = Arrays.stream(columns).map(column -> messageSourceHelper.getMessage("ehr.excel." + column)).toArray(String[]::new);
		return new DaouWorkBook(WorkbookFile.newWorkbook(name, header, rows), "timeline_" + name + ".xlsx");
	}

	public PageModel<TimelineChangeHistoryModel> getLogs(GoClientInfo clientInfo, Long userId, String baseDate, Pageable pageable) {
		User user = authService.check(clientInfo.getUserId(), userId, false);
		// The logs of this module for the user and month, fetched one page at a time by the
		// pageable's number and size.
		return OrgReader.toPageModel(commonService.getLogs(TimelineHistoryWebService.MODULE, user.getId(), month(baseDate).toString(), pageable.getPageNumber(),
				pageable.getPageSize()), logs -> logs.stream().map(log -> {
					TimelineChangeHistoryModel model = commonService.toModel(log, new TimelineChangeHistoryModel());
					model.setBaseDate(log.getBaseDate());
					model.setReason(log.getReason());
					return model;
				}).collect(Collectors.toList()));
	}

	/** The company's approval form for timeline corrections, and the address that drafts one for the user's month. */
	public TimelineApprLinkModel getIntegrationApprLink(GoClientInfo clientInfo, Long userId) {
		User user = authService.check(clientInfo.getUserId(), userId, false);
		EhrBasicConfigModel config = attndAuthHelper.getEhrConfig(user.getCompanyId());
		TimelineApprLinkModel model = new TimelineApprLinkModel();
		// Without a form code the model is returned empty.
		if (StringUtil.isNotEmpty(config.getTimelineApprFormCode())) {
			model.setFormCode(config.getTimelineApprFormCode());
			// The user id is appended so the draft is made for the target user, not the caller.
			model.setUrl("/app/approval/integration/createdocument?form_code=" + config.getTimelineApprFormCode() + "&userId=" + user.getId());
		}
		return model;
	}

	public BooleanModel useRecordGps(Long userId) {
		// Decided from the user's own record.
		return new BooleanModel(attndAuthHelper.validRecordGps(commonService.getUser(userId)));
	}

	/** The user's work days from startDate to endDate (yyyy-MM-dd). */
	public Long getWorkingDayCount(Long userId, String startDate, String endDate, String vacationName) {
		// Counts only days flagged as work days, both ends included.
		return oneDayService.getDays(commonService.getUser(userId), TimeHelper.day(startDate), TimeHelper.day(endDate)).stream().filter(Day::isWorkday).count();
	}

	private List<Day> days(User user, YearMonth month) {
		// From the first to the last day of the month, both included.
		return oneDayService.getDays(user, month.atDay(1), month.atEndOfMonth());
	}

	/** The month of baseDate, this month when not given. */
	static YearMonth month(String baseDate) {
		// The current month is taken in the server's default zone.
		return StringUtil.isEmpty(baseDate) ? YearMonth.from(LocalDate.now()) : TimeHelper.month(baseDate);
	}

	static String[] row(Day day) {
		// The column order matches the header in getSummaryWorkBook; each flag shows as "Y" or as
		// an empty cell.
		return new String[] { day.getDate(), day.getGroupName(), day.getClockIn(), day.getClockOut(), TimeHelper.duration(day.getWorkingMinutes()),
				day.isLate() ? "Y" : "", day.isEarly() ? "Y" : "", day.isAbsent() ? "Y" : "" };
	}
}
