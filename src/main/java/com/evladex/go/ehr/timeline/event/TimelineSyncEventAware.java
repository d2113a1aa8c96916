package com.evladex.go.ehr.timeline.event;

import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * Told when a user's timeline is first used: makes his day of today.
 */
@Component
public class TimelineSyncEventAware {

	@Autowired
	private TimelineOneDayService oneDayService;

	@Autowired
	private EhrCommonService commonService;

	public void onInitialized(Long userId) {
		oneDayService.getOrCreate(commonService.getUser(userId), LocalDate.now(), null);
	}
}
