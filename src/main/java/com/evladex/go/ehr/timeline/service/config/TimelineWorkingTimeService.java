package com.evladex.go.ehr.timeline.service.config;

import java.time.ZonedDateTime;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.timeline.model.TimelinePubUserInfo;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * Whether a time is within a user's working hours: a work day of his group, from its start to its end.
 */
@Service
@Transactional
public class TimelineWorkingTimeService {

	@Autowired
	private UserService userService;

	@Autowired
	private TimelineOneDayService oneDayService;

	/** For the user of the email address (none is never working), at the time (now when not given). */
	public boolean isWorkingTime(TimelinePubUserInfo pubUserInfo) {
		User user = userService.getByEmail(pubUserInfo.getEmail());
		if (user == null || !UserService.ACTIVE_STATUSES.contains(user.getStatus())) {
			return false;
		}
		ZonedDateTime time = (pubUserInfo.getTime() == null ? new Date() : pubUserInfo.getTime()).toInstant().atZone(TimeHelper.zone(null));
		Day day = oneDayService.getDays(user, time.toLocalDate(), time.toLocalDate()).get(0);
		String at = time.toLocalTime().toString().substring(0, 5);
		return day.isWorkday() && at.compareTo(day.getWorkStartTime()) >= 0 && at.compareTo(day.getWorkEndTime()) < 0;
	}
}
