/*
 * Exposes a signed-in user's survey response as JSON endpoints under /survey/{surveyId}. The read
 * endpoints return the response, its per-query answers and the survey result. The write endpoints
 * store answers as a final save, a temporary save or an update. Every handler takes the user from
 * the session through the inherited getSessionUserId, so the path carries only the survey id. Each
 * write handler starts a SurveyDuplicateRequestCheck before calling the service and finishes it in
 * a finally block, and buildResponse wraps each service result in a ResponseWrapper.
 */
package com.evladex.go.survey.controller.api;

import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheck;
import com.evladex.go.core.component.duplicatecheck.DuplicateRequestCheckComponent;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.survey.controller.duplicatecheck.SurveyDuplicateRequestCheck;
import com.evladex.go.survey.domain.SurveyRespondent;
import com.evladex.go.survey.domain.model.SurveyQueryListModel;
import com.evladex.go.survey.domain.model.SurveyQueryModel;
import com.evladex.go.survey.domain.model.SurveyResponseModel;
import com.evladex.go.survey.service.SurveyWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SurveyResponseController extends ApiController {
	@Autowired
	private SurveyWebService surveyWebService;

	/**
	 * Tracks in-flight write requests by the key that SurveyDuplicateRequestCheck builds, so
	 * checks for the same survey and user share one entry.
	 */
	@Autowired
	private DuplicateRequestCheckComponent duplicateRequestCheckComponent;

	@RequestMapping(value = "/survey/{surveyId}/response", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SurveyResponseModel> getSurveyResponse(@PathVariable("surveyId") Long surveyId) {
		// getSurveyResponse takes the survey id first and the user id second, while the other
		// service calls below take the user id first.
		return buildResponse(surveyWebService.getSurveyResponse(surveyId, getSessionUserId()));
	}

	@RequestMapping(value = "/survey/{surveyId}/response", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> saveSurveyQueryResponse(@PathVariable("surveyId") Long surveyId, @RequestBody SurveyQueryListModel queryListModel) {
		final Long userId = getSessionUserId();
		// The key leaves out the action type, so a final save, a temp save and an update by the
		// same user on the same survey share one key. For example, survey 7 and user 42 give
		// SURVEY/7/42 for all three and count as duplicates of each other.
		final DuplicateRequestCheck duplicateRequestCheck = new SurveyDuplicateRequestCheck(surveyId, userId, SurveyDuplicateRequestCheck.SurveyDuplicateActionType.RESPONSE);
		try {
			// start is called inside the try, so done in the finally block runs whether the save
			// returns or throws.
			duplicateRequestCheckComponent.start(duplicateRequestCheck);
			// DONE marks the submission as final; the temp-save handler passes TEMP to the same
			// service method instead.
			return buildResponse(surveyWebService.saveSurveyQueryResponse(userId, surveyId, SurveyRespondent.ResponseStatus.DONE, queryListModel.getSurveyQueryModels()));
		} finally {
			duplicateRequestCheckComponent.done(duplicateRequestCheck);
		}
	}

	/**
	 * Both PUT and POST reach this handler at the same path.
	 */
	@RequestMapping(value = "/survey/{surveyId}/response/tempsave", method = {RequestMethod.PUT, RequestMethod.POST})
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> tempSaveSurveyQueryResponse(@PathVariable("surveyId") Long surveyId, @RequestBody SurveyQueryListModel queryListModel) {
		final Long userId = getSessionUserId();
		final DuplicateRequestCheck duplicateRequestCheck = new SurveyDuplicateRequestCheck(surveyId, userId, SurveyDuplicateRequestCheck.SurveyDuplicateActionType.RESPONSE);
		try {
			duplicateRequestCheckComponent.start(duplicateRequestCheck);
			return buildResponse(surveyWebService.saveSurveyQueryResponse(userId, surveyId, SurveyRespondent.ResponseStatus.TEMP, queryListModel.getSurveyQueryModels()));
		} finally {
			duplicateRequestCheckComponent.done(duplicateRequestCheck);
		}
	}

	@RequestMapping(value = "/survey/{surveyId}/response", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> updateSurveyQueryResponse(@PathVariable("surveyId") Long surveyId, @RequestBody SurveyQueryListModel queryListModel) {
		final Long userId = getSessionUserId();
		final DuplicateRequestCheck duplicateRequestCheck = new SurveyDuplicateRequestCheck(surveyId, userId, SurveyDuplicateRequestCheck.SurveyDuplicateActionType.RESPONSE);
		try {
			duplicateRequestCheckComponent.start(duplicateRequestCheck);
			// Unlike the two save handlers, no response status is passed; the update takes only
			// the user, survey and answers.
			return buildResponse(surveyWebService.updateSurveyQueryResponse(userId, surveyId, queryListModel.getSurveyQueryModels()));
		} finally {
			duplicateRequestCheckComponent.done(duplicateRequestCheck);
		}
	}

	@RequestMapping(value = "/survey/{surveyId}/response/query", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> getSurveyQueryResponses(@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.getSurveyQueryResponses(getSessionUserId(), surveyId));
	}

	@RequestMapping(value = "/survey/{surveyId}/result", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> getSurveyResult(@PathVariable("surveyId") Long surveyId) {
		// The path names only the survey; the session user id is passed along so the service can
		// resolve the result for that user.
		return buildResponse(surveyWebService.getSurveyResult(getSessionUserId(), surveyId));
	}

}
