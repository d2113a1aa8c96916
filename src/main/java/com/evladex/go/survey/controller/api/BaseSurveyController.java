/*
 * Provides survey endpoints that bulk-set a survey status (finished, progress or stop) and delete
 * one or many surveys. Each endpoint passes the session user id to `SurveyWebService`. For site
 * admins it then writes an entry through `AuditManagerForAdmin` that records one title and the
 * number of other surveys affected. Status endpoints take the title from the models returned after
 * the change, while delete endpoints must read it through `SurveyService` before deleting.
 */
package com.evladex.go.survey.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.survey.domain.Survey;
import com.evladex.go.survey.domain.model.SurveyModel;
import com.evladex.go.survey.service.SurveyService;
import com.evladex.go.survey.service.SurveyWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The services are field-autowired, so only a container-managed instance has them set; an instance
 * built with `new` has null fields.
 */
public class BaseSurveyController extends ApiController {

	@Autowired
	private SurveyWebService surveyWebService;

	@Autowired
	private SurveyService surveyService;
	@Autowired
	private AuditManagerForAdmin auditManager;

	/**
	 * The audit records the first result's title and how many others changed. For example, ids [4,
	 * 7, 9] log one title and 2. An empty result writes no audit entry.
	 */
	@RequestMapping(value = "/survey/status/finished", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<SurveyModel>> modifySurveyStatusByFinished(@RequestBody IdsModel idsModel) {
		// The status is passed as the `Survey.Status` value, not the enum itself, and the service
		// returns the models it changed.
		List<SurveyModel> resultModel = surveyWebService.bulkModifySurveyStatus(idsModel.getIds(), Survey.Status.FINISHED.getValue(), getSessionUserId());
		// The emptiness check also protects `get(0)` from an index error when no survey was
		// changed.
		if(getSessionUser().isSiteAdmin() && !resultModel.isEmpty()) {
			auditManager.auditUpdateSurveyStatus(getSessionUser(), resultModel.get(0).getTitle(), resultModel.size() - 1);
		}
		return buildResponse(resultModel);
	}

	@RequestMapping(value = "/survey/status/progress", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<SurveyModel>> modifySurveyStatusByProgress(@RequestBody IdsModel idsModel) {
		// This follows the same flow as the finished endpoint with only the target status changed.
		// For example, five returned models log the first title and 4.
		List<SurveyModel> resultModel = surveyWebService.bulkModifySurveyStatus(idsModel.getIds(), Survey.Status.PROGRESS.getValue(), getSessionUserId());
		if(getSessionUser().isSiteAdmin() && !resultModel.isEmpty()) {
			auditManager.auditUpdateSurveyStatus(getSessionUser(), resultModel.get(0).getTitle(), resultModel.size() - 1);
		}
		return buildResponse(resultModel);
	}

	@RequestMapping(value = "/survey/status/stop", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<SurveyModel>> modifySurveyStatusByStop(@RequestBody IdsModel idsModel) {
		// This is the same flow again, with the stop status.
		List<SurveyModel> resultModel = surveyWebService.bulkModifySurveyStatus(idsModel.getIds(), Survey.Status.STOP.getValue(), getSessionUserId());
		if(getSessionUser().isSiteAdmin() && !resultModel.isEmpty()) {
			auditManager.auditUpdateSurveyStatus(getSessionUser(), resultModel.get(0).getTitle(), resultModel.size() - 1);
		}
		return buildResponse(resultModel);
	}

	@RequestMapping(value = "/survey", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteSurveies(@RequestBody IdsModel idsModel) {
		// The title is read before the delete so it is still available for the audit. Only the
		// first id's title is kept and the rest are counted, so 3 ids log one title and 2. An empty
		// ids list is a bad request.
		if (idsModel.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		// If `getSurvey` throws for the first id, the method stops here and nothing is deleted.
		String surveyTitle = surveyService.getSurvey(idsModel.getIds().get(0)).getTitle();
		surveyWebService.bulkDeleteSurvey(getSessionUserId(), idsModel.getIds());
		if(getSessionUser().isSiteAdmin()) {
			// The count comes from the request ids, not from the rows actually deleted, so ids [2,
			// 5] log the title of survey 2 and 1.
			auditManager.auditDeleteSurvey(getSessionUser(), surveyTitle, idsModel.getIds().size() - 1);
		}
		return buildOkResponse();
	}

	@RequestMapping(value = "/survey/{surveyId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteSurvey(@PathVariable("surveyId") Long surveyId) {
		// As with the bulk delete, the title must be read while the survey still exists. The audit
		// count is 0 because only one survey is involved.
		String surveyTitle = surveyService.getSurvey(surveyId).getTitle();
		surveyWebService.deleteSurvey(getSessionUserId(), surveyId);
		if(getSessionUser().isSiteAdmin()) {
			auditManager.auditDeleteSurvey(getSessionUser(), surveyTitle, 0);
		}
		return buildOkResponse();
	}

}
