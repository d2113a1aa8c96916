/*
 * Exposes the approval classification-rule endpoints for the rule owner and for per-user rules as
 * JSON, and each handler passes straight through to ApprUserClassificationRuleWebService. Reading
 * the owner, creating, updating and reordering rules take the user from the session via
 * getSessionUserId. Fetching one rule, listing by a path user id, deleting and saving the owner
 * pass only request data. Reordering is the one handler that translates a service exception into
 * an HTTP error.
 */
package com.evladex.go.appr.controller.api;

import com.evladex.go.appr.domain.model.ApprClassificationRuleModel;
import com.evladex.go.appr.domain.model.ApprClassificationRuleOwnerModel;
import com.evladex.go.appr.service.ApprUserClassificationRuleWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdListModel;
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
public class ApprUserClassificationRuleController extends ApiController {
	/**
	 * Holds all rule logic; the controller only adapts HTTP input and output to its calls.
	 */
	@Autowired
	private ApprUserClassificationRuleWebService webService;

	@ResponseBody
	@RequestMapping(value = "/approval/classify/owner", method = RequestMethod.GET)
	public ApprClassificationRuleOwnerModel getUserRuleOwner() {
		// The owner is looked up for the session user, so no id comes from the request.
		return webService.getUserRuleOwner(getSessionUserId());
	}

	@RequestMapping(value = "/approval/classify/owner", method = RequestMethod.PUT)
	@ResponseBody
	public ApprClassificationRuleOwnerModel saveUserRuleOwner(@RequestBody ApprClassificationRuleOwnerModel model) {
		// The owner model is saved as sent in the body, with no session id added here.
		return webService.saveUserRuleOwner(model);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/classify/user/rule", method = RequestMethod.POST)
	public ApprClassificationRuleModel createUserRule(@RequestBody ApprClassificationRuleModel model) {
		return webService.createUserRule(getSessionUserId(), model);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/classify/user/rule/{ruleId}", method = RequestMethod.PUT)
	public ApprClassificationRuleModel updateUserRule(@PathVariable("ruleId") Long ruleId,
													  @RequestBody ApprClassificationRuleModel model) {
		// The path id is written over any id in the body, so a PUT to /rule/7 updates rule 7 even
		// if the body carries another id.
		model.setId(ruleId);
		return webService.updateUserRule(getSessionUserId(), model);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/classify/user/rule/{ruleId}", method = RequestMethod.GET)
	public ApprClassificationRuleModel getUserRule(@PathVariable("ruleId") Long ruleId) {
		return webService.getUserRule(ruleId);
	}

	@ResponseBody
	@RequestMapping(value = "/approval/classify/user/{userId}/rulelist", method = RequestMethod.GET)
	public List<ApprClassificationRuleModel> getUserRuleList(@PathVariable("userId") Long userId) {
		return webService.getUserRulesByUserId(userId);
	}

	@RequestMapping(value = "/approval/classify/user/rule", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteUserRules(@RequestBody IdListModel idListModel) {
		// The ids come from the JSON body rather than the path, so one DELETE can remove several
		// rules.
		webService.deleteUserRules(idListModel.getIds());

		// An empty Response is returned because the deletion yields no data.
		return new Response();
	}

	@RequestMapping(value = "/approval/classify/user/rule/reorder", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<ApprClassificationRuleModel>> reorderRules(@RequestBody IdListModel idListModel) {
		try {
			// The id list gives the new rule order for the session user, and the reordered rules
			// come back wrapped by buildResponse.
			return buildResponse(webService.reorderRules(getSessionUserId(), idListModel.getIds()));
		} catch (InvalidReorderArgumentException e) {
			// An invalid reorder list becomes BadRequestException, so the client gets a
			// bad-request error instead of the service exception.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}
}
