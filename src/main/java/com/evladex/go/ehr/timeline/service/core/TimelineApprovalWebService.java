package com.evladex.go.ehr.timeline.service.core;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.User;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.model.TimelineApprovalModel;
import com.evladex.go.ehr.timeline.model.TimelineApprovalWrapperModel;
import com.evladex.go.ehr.timeline.repository.TimelineApprovalRepository;

/**
 * The approved documents that change a user's work days, and whether a change asked for may be
 * drafted: a time of the one day, its start before its end, not over an approval of that day.
 */
@Service
@Transactional
public class TimelineApprovalWebService {

	@Autowired
	private TimelineApprovalRepository approvalRepository;

	@Autowired
	private TimelineOneDayService oneDayService;

	@Autowired
	private EhrCommonService commonService;

	/** The approvals of the month of the day (yyyy-MM-dd). */
	public TimelineApprovalWrapperModel getApprovalOfTimelineMonth(Long userId, String day) {
		YearMonth month = TimeHelper.month(day);
		return wrap(approvals(userId, month.atDay(1), month.atEndOfMonth()), true);
	}

	/** The approvals of the day, the user's day made when he has none. */
	public List<TimelineApprovalModel> getApprovalWithOneDayCreate(Long userId, String day) {
		LocalDate date = TimeHelper.day(day);
		oneDayService.getOrCreate(commonService.getUser(userId), date, null);
		return approvals(userId, date, date);
	}

	public TimelineApprovalModel getTimelineApprovalWithOneDayCreate(Long userId, String day, long id) {
		return getApprovalWithOneDayCreate(userId, day).stream().filter(approval -> approval.getId() == id).findFirst()
				.orElseThrow(() -> new NotFoundException(ExceptionMessageKey.NOT_FOUND));
	}

	/** The drafter's approvals of the day, and whether startTime to endTime may be asked for. */
	public TimelineApprovalWrapperModel getApprovalValidateOfTimeline(Long drafterId, String day, Date startTime, Date endTime, Integer timeZoneOffset) {
		User drafter = commonService.getUser(drafterId);
		LocalDate date = TimeHelper.day(day);
		List<TimelineApprovalModel> approvals = approvals(drafter.getId(), date, date);
		ZoneId zone = TimeHelper.zone(timeZoneOffset);
		boolean valid = startTime != null && endTime != null && startTime.before(endTime) && date.equals(startTime.toInstant().atZone(zone).toLocalDate())
				&& !endTime.toInstant().atZone(zone).toLocalDate().isAfter(date)
				&& approvals.stream().noneMatch(approval -> approval.getStartAt().before(endTime) && startTime.before(approval.getEndAt()));
		return wrap(approvals, valid);
	}

	private List<TimelineApprovalModel> approvals(Long userId, LocalDate from, LocalDate to) {
		return approvalRepository.findByUserIdAndBaseDateBetweenOrderByStartAt(userId, from.toString(), to.toString()).stream().map(approval -> {
			TimelineApprovalModel model = new TimelineApprovalModel();
			BeanUtils.copyProperties(approval, model);
			return model;
		}).collect(Collectors.toList());
	}

	private static TimelineApprovalWrapperModel wrap(List<TimelineApprovalModel> approvals, boolean valid) {
		TimelineApprovalWrapperModel model = new TimelineApprovalWrapperModel();
		model.setApprovals(approvals);
		model.setValid(valid);
		return model;
	}
}
