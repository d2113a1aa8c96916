/*
 * Keeps one day row per user and date, keyed by the date's ISO text, that holds the group id and
 * time-zone offset of that day, and builds the counted calendar days from it. The group id is set
 * when the row is first made and is rewritten only by syncGroup, so later group versions leave
 * earlier days as they were. getDays joins three sources for each date: the stored rows, the
 * histories grouped by base date, and the group, which is the stored id when a row exists and
 * otherwise the version found among the company's current ones.
 */
package com.evladex.go.ehr.timeline.service.core;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.timeline.domain.TimelineGroup;
import com.evladex.go.ehr.timeline.domain.TimelineHistory;
import com.evladex.go.ehr.timeline.domain.TimelineOneDay;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;
import com.evladex.go.ehr.timeline.repository.TimelineGroupRepository;
import com.evladex.go.ehr.timeline.repository.TimelineHistoryRepository;
import com.evladex.go.ehr.timeline.repository.TimelineOneDayRepository;
import com.evladex.go.ehr.timeline.service.group.TimelineGroupWebService;

/**
 * A user's work days: each day is kept by the group version that applied to him when the day was
 * made (or synced), and counted from its clock-in and clock-out histories.
 */
@Service
@Transactional
public class TimelineOneDayService {

	/**
	 * Action values stored on histories; the history web service writes them and getDays matches
	 * them to find the clock times.
	 */
	public static final String CLOCK_IN = "CLOCK_IN";
	public static final String CLOCK_OUT = "CLOCK_OUT";

	@Autowired
	private TimelineOneDayRepository oneDayRepository;

	@Autowired
	private TimelineHistoryRepository historyRepository;

	@Autowired
	private TimelineGroupRepository groupRepository;

	@Autowired
	private TimelineGroupWebService groupWebService;

	@Autowired
	private UserService userService;

	/** The user's day, made with the group that applies to him that day when he has none. */
	public TimelineOneDay getOrCreate(User user, LocalDate day, Integer timeZoneOffset) {
		// The date is matched as its yyyy-MM-dd text, the same form the histories use as their
		// base date.
		TimelineOneDay oneDay = oneDayRepository.findByUserIdAndBaseDate(user.getId(), day.toString());
		if (oneDay == null) {
			oneDay = new TimelineOneDay();
			oneDay.setCompanyId(user.getCompanyId());
			oneDay.setUserId(user.getId());
			oneDay.setBaseDate(day.toString());
			// The group is resolved only for a new row; it is null when no applying version has
			// the user as a member.
			TimelineGroup group = groupWebService.findGroup(groupWebService.getVersions(user.getCompanyId()), user.getId(), day);
			oneDay.setGroupId(group == null ? null : group.getId());
		}
		// A null offset keeps the stored one, so syncGroup, which passes null, does not clear a
		// day's zone.
		if (timeZoneOffset != null) {
			oneDay.setTimeZoneOffset(timeZoneOffset);
		}
		// Saved on every call, found or new, so a changed offset is stored too.
		return oneDayRepository.save(oneDay);
	}

	public void syncTodayGroup(Long companyId) {
		// Today is taken in the server's default zone.
		syncGroup(companyId, LocalDate.now());
	}

	/** Keeps each of the company's users' day by the group that applies to him now. */
	public void syncGroup(Long companyId, LocalDate day) {
		// The versions are loaded once and reused for every user of the company.
		List<TimelineGroup> versions = groupWebService.getVersions(companyId);
		for (User user : userService.getActiveUsers(Collections.singletonList(companyId))) {
			TimelineGroup group = groupWebService.findGroup(versions, user.getId(), day);
			// For an existing row this overwrites the group kept since its creation; no save
			// follows, so the change relies on the entity that getOrCreate returned staying
			// managed in this transaction.
			getOrCreate(user, day, null).setGroupId(group == null ? null : group.getId());
		}
	}

	/** The user's days from..to, counted. */
	public List<Day> getDays(User user, LocalDate from, LocalDate to) {
		// Collectors.toMap throws on a repeated base date, so at most one row per user and date is
		// expected.
		Map<String, TimelineOneDay> oneDays = oneDayRepository.findByUserIdAndBaseDateBetween(user.getId(), from.toString(), to.toString()).stream()
				.collect(Collectors.toMap(TimelineOneDay::getBaseDate, Function.identity()));
		// The histories come ordered by event time, which the clock scan below depends on.
		Map<String, List<TimelineHistory>> histories = historyRepository.findByUserIdAndBaseDateBetweenOrderByEventAt(user.getId(), from.toString(), to.toString())
				.stream().collect(Collectors.groupingBy(TimelineHistory::getBaseDate));
		List<TimelineGroup> versions = groupWebService.getVersions(user.getCompanyId());
		// Caches groups by id so that days sharing a stored group fetch it only once.
		Map<Long, TimelineGroup> groups = new HashMap<>();
		List<Day> days = new ArrayList<>();
		// Both ends are inclusive; when to is before from the loop never runs and the list is
		// empty.
		for (LocalDate date = from; !date.isAfter(to); date = date.plusDays(1)) {
			TimelineOneDay oneDay = oneDays.get(date.toString());
			// A row whose group id is null gives no group and does not fall back to the versions;
			// only a date without a row looks its group up.
			TimelineGroup group = oneDay == null ? groupWebService.findGroup(versions, user.getId(), date)
					: oneDay.getGroupId() == null ? null : groups.computeIfAbsent(oneDay.getGroupId(), groupRepository::findOne);
			ZoneId zone = TimeHelper.zone(oneDay == null ? null : oneDay.getTimeZoneOffset());
			Day day = new Day();
			day.setDate(date.toString());
			Date clockIn = null;
			Date clockOut = null;
			// The first clock-in is kept and every clock-out after it overwrites the last one: in
			// 09:00, out 12:00, out 18:00 gives 09:00 to 18:00, and a clock-out before any
			// clock-in is skipped.
			for (TimelineHistory history : histories.getOrDefault(date.toString(), Collections.emptyList())) {
				if (CLOCK_IN.equals(history.getAction()) && clockIn == null) {
					clockIn = history.getEventAt();
				} else if (CLOCK_OUT.equals(history.getAction()) && clockIn != null) {
					clockOut = history.getEventAt();
				}
			}
			day.setClockIn(TimeHelper.hhmm(clockIn, zone));
			day.setClockOut(TimeHelper.hhmm(clockOut, zone));
			day.setWorkingMinutes(TimeHelper.minutes(clockIn, clockOut));
			if (group != null) {
				day.setGroupName(group.getName());
				day.setWorkStartTime(group.getWorkStartTime());
				day.setWorkEndTime(group.getWorkEndTime());
				// Work days are ISO day numbers, 1 for Monday to 7 for Sunday; a Wednesday is 3,
				// found in "1,2,3,4,5".
				day.setWorkday(group.getWorkDays().contains(String.valueOf(date.getDayOfWeek().getValue())));
			}
			day.setLate(day.isWorkday() && TimeHelper.late(day.getClockIn(), day.getWorkStartTime()));
			day.setEarly(day.isWorkday() && TimeHelper.early(day.getClockOut(), day.getWorkEndTime()));
			// Only dates before today in the day's zone can be absent, so today and later dates
			// never are.
			day.setAbsent(day.isWorkday() && day.getClockIn() == null && date.isBefore(LocalDate.now(zone)));
			days.add(day);
		}
		return days;
	}
}
