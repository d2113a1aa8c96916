/*
 * Serves the company's HR settings and the HR side panel. Settings are read through
 * AttndAuthHelper and saved as the EHR_BASIC company setting, and the menu list is derived from
 * those same settings. getEhrSide loads an active user, then adds today's attendance detail and
 * timeline info only for the modules that are switched on, with today computed from the client's
 * time zone offset.
 */
package com.evladex.go.ehr.common.service;

import java.time.LocalDate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.type.DefinedCompanyConfig;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.service.AttndRecordWebService;
import com.evladex.go.ehr.common.domain.model.EhrBasicConfigModel;
import com.evladex.go.ehr.common.domain.model.EhrMenuActiveModel;
import com.evladex.go.ehr.common.domain.model.EhrSideModel;
import com.evladex.go.ehr.timeline.model.TimelineInfoModel;
import com.evladex.go.ehr.timeline.model.common.month.TimelineMonthModel.Day;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * The HR side and menus by the company's HR switches, and the user's day on them.
 */
@Service
@Transactional
public class EhrWebService {

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private AttndAuthHelper authHelper;

	@Autowired
	private AttndRecordWebService recordWebService;

	@Autowired
	private TimelineOneDayService oneDayService;

	public EhrBasicConfigModel getEhrConfig(Long companyId) {
		// Settings are read through AttndAuthHelper but written through EhrCommonService.
		return authHelper.getEhrConfig(companyId);
	}

	public EhrBasicConfigModel updateEhrConfig(Long companyId, EhrBasicConfigModel model) {
		return commonService.saveConfig(companyId, DefinedCompanyConfig.EHR_BASIC, model);
	}

	public EhrMenuActiveModel getEhrActiveMenu(Long companyId) {
		return new EhrMenuActiveModel(getEhrConfig(companyId));
	}

	/** The menus on, and the user's today of the attendance and the timeline where they are on. */
	public EhrSideModel getEhrSide(Long userId, Integer timeZoneOffset) {
		// getUser throws NotFoundException for a missing or inactive user before any setting is
		// read.
		User user = commonService.getUser(userId);
		EhrBasicConfigModel config = getEhrConfig(user.getCompanyId());
		EhrSideModel model = new EhrSideModel();
		model.setMenu(new EhrMenuActiveModel(config));
		if (config.isAttnd()) {
			// Today's date string is built from the client's offset, not from the server's zone.
			model.setAttnd(recordWebService.getRecordDetail(userId, TimeHelper.makeNowYYYYMMDD(timeZoneOffset)));
		}
		if (config.isTimeline()) {
			model.setTimeline(getTimelineSideModelWithOneDayCreate(userId, user.getCompanyId(), timeZoneOffset));
		}
		return model;
	}

	/** The user's today on the timeline (made when he has none): his clock-in and clock-out, and his group's hours. */
	public TimelineInfoModel getTimelineSideModelWithOneDayCreate(Long userId, Long companyId, Integer timeZoneOffset) {
		// The user is loaded again here because this public method can also be called on its own.
		User user = commonService.getUser(userId);
		// Today is the client's local date, which near midnight can differ from the server's date.
		LocalDate today = LocalDate.now(TimeHelper.zone(timeZoneOffset));
		// Makes sure today's timeline row exists before getDays reads the one-day range, whose
		// first entry is taken next.
		oneDayService.getOrCreate(user, today, timeZoneOffset);
		Day day = oneDayService.getDays(user, today, today).get(0);
		TimelineInfoModel model = new TimelineInfoModel();
		model.setBaseDate(day.getDate());
		model.setClockIn(day.getClockIn());
		model.setClockOut(day.getClockOut());
		model.setGroupName(day.getGroupName());
		// With no work start time the boundary stays null; otherwise it reads "start ~ end".
		model.setBoundary(day.getWorkStartTime() == null ? null : day.getWorkStartTime() + " ~ " + day.getWorkEndTime());
		return model;
	}
}
