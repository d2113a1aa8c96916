/*
 * Exposes REST endpoints for ApprLineRule entries under /approval/apprlinerule, delegating each
 * call to ApprLineRuleWebService and wrapping results with ApiController's response builders.
 * Listing, creation and reordering pass the session company id, while fetching, updating and
 * deleting work from rule data or ids alone. Only reorder and delete map service exceptions, to
 * bad request and not-found respectively.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.ApprLineRuleListModel;
import com.evladex.go.appr.domain.model.ApprLineRuleModel;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.service.ApprLineRuleWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.exception.InvalidReorderArgumentException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprLineRuleController extends ApiController {

	@Autowired
	private ApprLineRuleWebService apprLineRuleWebService;

	/**
	 * Returns the rule list for the session company; no user id is read.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule", method = RequestMethod.GET)
	public ResponseWrapper<List<ApprLineRuleListModel>> getApprLineRuleList() {
		List<ApprLineRuleListModel> ruleList = apprLineRuleWebService.getApprLineRuleList(getSessionCompanyId());
		return buildResponse(ruleList);
	}

	/**
	 * Looks up one rule by path id without the session company and maps no service exception.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule/{ruleId}", method = RequestMethod.GET)
	public ResponseWrapper<ApprLineRuleModel> getApprLineRule(@PathVariable("ruleId") Long ruleId) {
		ApprLineRuleModel rule = apprLineRuleWebService.getApprLineRule(ruleId);
		return buildResponse(rule);
	}

	/**
	 * Creates a rule under the session company from the request body.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule", method = RequestMethod.POST)
	public ResponseWrapper<ApprLineRuleModel> createApprLineRule(@RequestBody ApprLineRuleModel model) {
		ApprLineRuleModel rule = apprLineRuleWebService.createApprLineRule(getSessionCompanyId(), model);
		return buildResponse(rule);
	}

	/**
	 * The {ruleId} segment is not bound to any parameter; only the body reaches the service, so
	 * which rule is updated is decided from the model's contents.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule/{ruleId}", method = RequestMethod.PUT)
	public ResponseWrapper<ApprLineRuleModel> updateApprLineRule(@RequestBody ApprLineRuleModel model) {
		ApprLineRuleModel rule = apprLineRuleWebService.updateApprLineRule(model);
		return buildResponse(rule);
	}

	/**
	 * Reorders the company's rules from the body's id list; a list the service rejects with
	 * InvalidReorderArgumentException becomes a bad request.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule/sort", method = RequestMethod.PUT)
	public ResponseWrapper<List<ApprLineRuleListModel>> updateRuleSortOrder(@RequestBody IdsModel idsModel) {
		List<ApprLineRuleListModel> result;
		try {
			result = apprLineRuleWebService.updateRuleSortOrder(getSessionCompanyId(), idsModel.getIds());
		} catch (InvalidReorderArgumentException e) {
			throw new BadRequestException(e);
		}
		return buildResponse(result);
	}

	/**
	 * Deletes the rules whose ids are in the body; a missing rule becomes a not-found error, and
	 * success returns a plain OK response.
	 */
	@ResponseBody
	@RequestMapping (value = "/approval/apprlinerule", method = RequestMethod.DELETE)
	public Response deleteRules(@RequestBody IdListRequest requestIds) {
		try {
			apprLineRuleWebService.removeApprLineRules(requestIds.getIds());
		} catch (ApprNotFoundException e) {
			throw new NotFoundException(e);
		}
		return buildOkResponse();
	}
}
