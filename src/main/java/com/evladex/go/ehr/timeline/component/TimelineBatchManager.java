/*
 * Clocks users out after the fact, once for a given date. For each user it finds the last beacon
 * meeting within that day, in the server's default zone. It writes a CLOCK_OUT history at that
 * meeting's time when the day already has a CLOCK_IN earlier than the meeting and no CLOCK_OUT.
 * The whole run is one transaction.
 */
package com.evladex.go.ehr.timeline.component;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.ehr.timeline.domain.BeaconAccessInfo;
import com.evladex.go.ehr.timeline.domain.TimelineHistory;
import com.evladex.go.ehr.timeline.repository.BeaconAccessInfoRepository;
import com.evladex.go.ehr.timeline.repository.TimelineHistoryRepository;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * The timeline's batch work: users who clocked in on a day and met a beacon after it, but did not
 * clock out, are clocked out at their last meeting of the day.
 */
@Component
public class TimelineBatchManager {

	@Autowired
	private BeaconAccessInfoRepository accessInfoRepository;

	@Autowired
	private TimelineHistoryRepository historyRepository;

	@Transactional
	public void autoClockOutByAllCompany(Date date) {
		ZoneId zone = ZoneId.systemDefault();
		// The day and its bounds use the system default zone, running from the start of the day to
		// the start of the next one.
		LocalDate day = date.toInstant().atZone(zone).toLocalDate();
		// Rows come ordered by user and then by time ascending, so keeping the later value on each
		// key leaves every user's latest meeting. For example, user 7 meeting at 09:10 and 18:40
		// keeps 18:40.
		Map<Long, BeaconAccessInfo> lastAccesses = accessInfoRepository.findByAccessedAtBetweenOrderByUserIdAscAccessedAtAsc(
				Date.from(day.atStartOfDay(zone).toInstant()), Date.from(day.plusDays(1).atStartOfDay(zone).toInstant())).stream()
				.collect(Collectors.toMap(BeaconAccessInfo::getUserId, Function.identity(), (earlier, later) -> later));
		for (BeaconAccessInfo access : lastAccesses.values()) {
			// LocalDate.toString gives yyyy-MM-dd, the baseDate form. Both bounds are the same
			// day, and the rows are ordered by event time, so findFirst yields the earliest
			// clock-in.
			List<TimelineHistory> histories = historyRepository.findByUserIdAndBaseDateBetweenOrderByEventAt(access.getUserId(), day.toString(), day.toString());
			TimelineHistory clockIn = histories.stream().filter(history -> TimelineOneDayService.CLOCK_IN.equals(history.getAction())).findFirst().orElse(null);
			// A meeting before the clock-in never produces a clock-out. Any existing CLOCK_OUT
			// blocks the write, so running the same date again adds nothing.
			if (clockIn != null && clockIn.getEventAt().before(access.getAccessedAt())
					&& histories.stream().noneMatch(history -> TimelineOneDayService.CLOCK_OUT.equals(history.getAction()))) {
				// gps, statusId and clientIp stay unset, and createdAt defaults to the moment of
				// construction.
				TimelineHistory clockOut = new TimelineHistory();
				clockOut.setCompanyId(access.getCompanyId());
				clockOut.setUserId(access.getUserId());
				clockOut.setAction(TimelineOneDayService.CLOCK_OUT);
				clockOut.setBaseDate(day.toString());
				clockOut.setEventAt(access.getAccessedAt());
				historyRepository.save(clockOut);
			}
		}
	}
}
