/*
 * Serves an applet's calendar view over REST. That covers the view's settings and name, the events
 * shown in a time window, moving an event, and the list of periods and their colours. Each handler
 * forwards its arguments to AppletCalendarViewWebService, which is the controller's only state. It
 * is injected through a constructor that Lombok generates from the final field. @RestController
 * writes return values as the response body, so the handlers need no @ResponseBody.
 */
package com.evladex.go.works.controller.api;

import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.works.domain.model.AppletCalendarViewEventModel;
import com.evladex.go.works.domain.model.AppletCalendarViewModel;
import com.evladex.go.works.domain.model.AppletCalendarViewPeriodModel;
import com.evladex.go.works.service.AppletCalendarViewWebService;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor taking the single final field. ConstructorProperties records its
 * parameter name so the service can be matched by name.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appletCalendarViewWebService"})))
@RestController
public class AppletCalendarViewController extends ApiController {

	private final AppletCalendarViewWebService appletCalendarViewWebService;

	/**
	 * 달력보기 설정 정보를 가져온다
	 *
	 * @return 달력보기 설정
	 */
	@GetMapping("/works/applet/{appletId}/calendarview")
	public ResponseWrapper<AppletCalendarViewModel> getCalendarView(@PathVariable Long appletId) {
		return buildResponse(appletCalendarViewWebService.getCalendarView(appletId));
	}

	/**
	 * 달력보기를 삭제 한다.
	 */
	@DeleteMapping("/works/applet/{appletId}/calendarview")
	public Response deleteCalendarView(@PathVariable Long appletId) {
		appletCalendarViewWebService.deleteCalendarView(appletId);
		return buildOkResponse();
	}

	/**
	 * 달력보기 이름을 수정한다.
	 */
	@PutMapping("/works/applet/{appletId}/calendarview")
	public ResponseWrapper<AppletCalendarViewModel> updateCalendarViewName(@PathVariable Long appletId,
																		   @RequestBody AppletCalendarViewModel model) {
		// Only the name is read from the body, so any other fields the client sends are ignored
		// here.
		return buildResponse(appletCalendarViewWebService.updateCalendarViewName(appletId, model.getName()));
	}

	// q defaults to an empty string, so wq is never null when the parameter is absent. maxResult
	// is 1000 unless the client sets it. timeMin and timeMax are passed on as raw strings for the
	// service to interpret.
	@GetMapping("/works/applet/{appletId}/calendarview/event")
	public ResponseWrapper<List<AppletCalendarViewEventModel>> getCalendarViewEvents(@PathVariable Long appletId,
																					 @RequestParam(value = "q", defaultValue = "", required = false) String wq,
																					 @RequestParam("periodIds[]") String[] periodIds,
																					 @RequestParam String timeMin,
																					 @RequestParam String timeMax,
																					 @RequestParam(defaultValue = "1000") int maxResult) {
		// The bracketed name "periodIds[]" matches form encodings that append [] to repeated keys.
		// The string values are converted to Long ids before the service call.
		List<Long> ids = CollectionUtil.transformToLong(periodIds);

		return buildResponse(appletCalendarViewWebService.getCalendarViewEvents(appletId, wq, ids, timeMin, timeMax, maxResult));
	}

	@PutMapping("/works/applet/{appletId}/calendarview/event/move")
	public ResponseWrapper<AppletCalendarViewEventModel> moveCalendarViewEvent(@PathVariable Long appletId,
																			   @RequestParam Long docId,
																			   @RequestParam Long periodId,
																			   @RequestParam String startTime,
																			   @RequestParam String endTime) {

		// The event is located by docId and periodId. The new start and end are passed as unparsed
		// strings.
		return buildResponse(appletCalendarViewWebService.moveCalendarViewEvent(appletId, docId, periodId, startTime, endTime));
	}

	@GetMapping("/works/applet/{appletId}/calendarview/periods")
	public ResponseWrapper<List<AppletCalendarViewPeriodModel>> getPeriods(@PathVariable Long appletId) {
		return buildResponse(appletCalendarViewWebService.getPeriods(appletId));
	}

	@PutMapping("/works/applet/{appletId}/calendarview/periods")
	public Response savePeriods(@PathVariable Long appletId, @RequestBody List<AppletCalendarViewPeriodModel> periods) {
		// The whole period list arrives in one body and is handed to the service in a single call.
		appletCalendarViewWebService.savePeriods(appletId, periods);
		return buildOkResponse();
	}

	@PutMapping("/works/applet/{appletId}/period/{periodId}/color/{color}")
	public Response updatePeriodColor(@PathVariable Long appletId, @PathVariable Long periodId,
									  @PathVariable String color) {

		// The colour comes straight from a path segment as a string and is not checked here.
		appletCalendarViewWebService.updatePeriodColor(appletId, periodId, color);
		return buildOkResponse();
	}
}
