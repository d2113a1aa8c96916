/*
 * Admin-side REST endpoints for company document folders under /docs/companyfolder: listing tree
 * nodes, creating, updating, fetching, moving and deleting. Each handler takes the company and
 * user ids from the session and forwards them with the request data to
 * CompanyDocsFolderWebService. It then wraps the result with buildResponse or answers with a plain
 * OK response.
 */
package com.evladex.go.docs.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.docs.domain.model.CompanyDocsFolderModel;
import com.evladex.go.docs.service.CompanyDocsFolderWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CompanyDocsFolderController extends ApiController {

	/**
	 * Public constant naming the query parameter that nodes() binds.
	 */
	public static final String REQ_PARAM_FOLDERID = "folderId";
	
	@Autowired
	private CompanyDocsFolderWebService webService;
	
	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder", method = RequestMethod.GET)
	public List<JsTreeNodeModel> nodes(@RequestParam(value = REQ_PARAM_FOLDERID, required = false) Long folderId){
		return webService.getNodes(getSessionCompanyId(), getSessionUserId(), folderId, true);
	}

	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder", method = RequestMethod.POST)
	public ResponseWrapper<CompanyDocsFolderModel> create(@RequestBody CompanyDocsFolderModel model) {
		return buildResponse(webService.create(getSessionCompanyId(), getSessionUserId(), model));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder/{folderId}", method = RequestMethod.PUT)
	public ResponseWrapper<CompanyDocsFolderModel> update(@PathVariable("folderId") Long folderId, @RequestBody CompanyDocsFolderModel model) {
		return buildResponse(webService.update(getSessionCompanyId(), getSessionUserId(), folderId, model));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder/{folderId}", method = RequestMethod.GET)
	public ResponseWrapper<CompanyDocsFolderModel> get(@PathVariable("folderId") Long folderId) {
		// Passes true as the last argument, while GET /docs/folder/{folderId} in the user-side
		// controller passes false to the same service call.
		return buildResponse(webService.get(getSessionUserId(), folderId, true));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder/{folderId}/move", method = RequestMethod.PUT)
	public ResponseWrapper<CompanyDocsFolderModel> move(@PathVariable("folderId") Long folderId, @RequestBody CompanyDocsFolderModel model) {
		// Only the session user id, not the company id, goes to the service along with the path id
		// and body.
		return buildResponse(webService.move(getSessionUserId(), folderId, model));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/companyfolder/{folderId}", method = RequestMethod.DELETE)
	public Response delete(@PathVariable("folderId") Long folderId) {
	    // The service gets only the folder id, and the reply carries nothing beyond the OK status.
	    webService.remove(folderId);
	    return buildOkResponse();
	}
	
}
