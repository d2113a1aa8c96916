/*
 * Serves the questions of one survey under `/survey/{surveyId}/query`: list, fetch, create,
 * update, reorder and delete. Reads pass the path ids straight to `SurveyWebService`. Create and
 * update first run `validateQueryModel`, which rejects a body with any validator error as a bad
 * request. Writes also pass the session user id. Bulk reorder turns
 * `InvalidReorderArgumentException` into a bad request, and other failures propagate unchanged.
 */
package com.evladex.go.survey.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;
import com.evladex.go.survey.domain.model.SurveyQueryModel;
import com.evladex.go.survey.service.SurveyWebService;
import com.evladex.go.survey.validator.SurveyQueryModelValidator;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SurveyQueryController extends ApiController {

	@Autowired
	private SurveyWebService surveyWebService;

	@Autowired
	private SurveyQueryModelValidator queryModelValidator;

	@RequestMapping(value = "/survey/{surveyId}/query/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> getSurveyQueries(
			@PathVariable("surveyId") Long surveyId) {
		return buildResponse(surveyWebService.getSurveyQueryList(surveyId));
	}

	@RequestMapping(value = "/survey/{surveyId}/query/{queryId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<SurveyQueryModel> getSurveyQuery(
			@PathVariable("surveyId") Long surveyId,
			@PathVariable("queryId") Long queryId) {
		return buildResponse(surveyWebService.getSurveyQuery(surveyId, queryId));
	}

	@RequestMapping(value = "/survey/{surveyId}/query", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<SurveyQueryModel> createSurveyQuery(
			@PathVariable("surveyId") Long surveyId,
			@RequestBody SurveyQueryModel queryModel) {

		// Validation runs before the service call, so a rejected model never reaches
		// `createSurveyQuery`.
		validateQueryModel(queryModel);

		return buildResponse(
				surveyWebService.createSurveyQuery(getSessionUserId(), surveyId, queryModel));
	}

	@RequestMapping(value = "/survey/{surveyId}/query/{queryId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyQueryModel> updateSurveyQuery(
			@PathVariable("surveyId") Long surveyId,
			@PathVariable("queryId") Long queryId,
			@RequestBody SurveyQueryModel queryModel) {

		validateQueryModel(queryModel);

		// The argument order differs from create: survey id, query id, user id, then the model.
		return buildResponse(
				surveyWebService.updateSurveyQuery(surveyId, queryId, getSessionUserId(), queryModel));
	}

	@RequestMapping(value = "/survey/{surveyId}/query/{queryId}/order", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<SurveyQueryModel> reorderQuery(
			@PathVariable("surveyId") Long surveyId,
			@PathVariable("queryId") Long queryId,
			@RequestBody SurveyQueryModel queryModel) {
		// Only `seq` is read from the body and no validation runs, so the service alone decides
		// whether the position is acceptable.
		return buildResponse(surveyWebService.reorderSequence(surveyId, queryId, queryModel.getSeq()));
	}

	@RequestMapping(value = "/survey/{surveyId}/query/order", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<SurveyQueryModel>> bulkReorderQuery(
			@PathVariable("surveyId") Long surveyId,
			@RequestBody IdsModel idsModel) {

		// The ids list is passed unchanged. The bad-request exception keeps the reorder exception
		// as its cause.
		try {
			return buildResponse(surveyWebService.bulkReorderSequence(surveyId, idsModel.getIds()));
		} catch (InvalidReorderArgumentException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/survey/{surveyId}/query/{queryId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteSurveyQuery(
			@PathVariable("surveyId") Long surveyId,
			@PathVariable("queryId") Long queryId) {
		// The user id goes to the service, and the response carries no data from the deleted
		// query.
		surveyWebService.deleteSurveyQuery(surveyId, queryId, getSessionUserId());
		return buildOkResponse();
	}

	private void validateQueryModel(SurveyQueryModel model) {
		// The `BindException` serves as the error collector, named `surveyQueryModel` for its
		// messages. The validator adds errors to it instead of throwing, so every problem found in
		// one pass ends up in a single bad request.
		BindException errors = new BindException(model, "surveyQueryModel");
		queryModelValidator.validate(model, errors);

		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}
}
