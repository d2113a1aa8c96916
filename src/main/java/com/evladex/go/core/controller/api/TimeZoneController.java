/*
 * Lists the time zones the application supports. Each zone ID from the injected TimeZone helper is
 * resolved through the JDK's TimeZone and wrapped in a TimeZoneModel, in the helper's order, and
 * the list is returned in a ResponseWrapper.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.TimeZoneModel;
import com.evladex.go.core.util.TimeZone;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TimeZoneController extends ApiController {

	/**
	 * The application's own TimeZone class, which supplies the zone ID strings; the JDK class is
	 * therefore written out in full below.
	 */
	@Autowired
	TimeZone timeZone;

	@RequestMapping(value = "/timezones", method = RequestMethod.GET)
	public
	@ResponseBody
	ResponseWrapper<List<TimeZoneModel>> getList() {
		List<TimeZoneModel> timeZones = new ArrayList<TimeZoneModel>();
		for (String location : timeZone.getTimezones()) {
			// java.util.TimeZone.getTimeZone falls back to GMT for an ID it does not recognize, so
			// an unknown ID still yields an entry instead of an error.
			TimeZoneModel timeZoneModel = new TimeZoneModel(java.util.TimeZone.getTimeZone(location));
			timeZones.add(timeZoneModel);
		}
		return buildResponse(timeZones);
	}

}
