/*
 * Serves the company contact folder tree: two read endpoints return JsTreeNodeModel lists, and the
 * rest create, update, read, delete and move a single folder. Each handler passes straight through
 * to webService, adding the session user id and, for some calls, the session company id. Nothing
 * is validated or translated here, so service exceptions propagate unchanged.
 */
package com.evladex.go.contact.controller.api;

import com.evladex.go.contact.domain.model.ContactGroupModel;
import com.evladex.go.contact.service.CompanyContactFolderWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JsTreeNodeModel;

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
public class BaseContactGroupController extends ApiController {

	/**
	 * Package-private, unlike the protected fields of BaseContactController; every handler
	 * delegates to it.
	 */
	@Autowired
	CompanyContactFolderWebService webService;
	
	@RequestMapping(value = "/contact/companyfolder/approval", method = RequestMethod.GET)
	@ResponseBody
	public List<JsTreeNodeModel> getNodesWithContacts(@RequestParam(value = "folderId", required = false) Long folderId) {
		return webService.getNodesWithContacts(folderId, getSessionUserId());
	}
	
	@RequestMapping(value = "/contact/companyfolder/manage", method = RequestMethod.GET)
	@ResponseBody
	public List<JsTreeNodeModel> nodeList(@RequestParam(value = "folderId", required = false) Long folderId) {
		// Unlike the approval endpoint, this one also sends the session company id.
		return webService.getNodes(folderId, getSessionCompanyId(), getSessionUserId());
	}
	
	@RequestMapping(value = "/contact/companyfolder/manage", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<ContactGroupModel> create(@RequestBody ContactGroupModel model) {
		
		// The company and user ids come from the session, not from the body.
		ContactGroupModel returnModel = webService.saveAndConvert(getSessionCompanyId(), getSessionUserId(), model);
		return buildResponse(returnModel);
	}

	@RequestMapping(value = "/contact/companyfolder/manage/{folderId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response update(@PathVariable("folderId") Long folderId, @RequestBody ContactGroupModel model) {
		// Only folderId and the body go to the service, with no session ids; the updated model is
		// wrapped even though the method declares Response.
		ContactGroupModel returnModel = webService.update(folderId, model); 
		return buildResponse(returnModel);
	}
	
	@RequestMapping(value = "/contact/companyfolder/manage/{folderId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ContactGroupModel> get(@PathVariable("folderId") Long folderId) {
		ContactGroupModel contactGroupModel = webService.get(folderId, getSessionUser().getId(), getSessionCompanyId());
		return buildResponse(contactGroupModel);
	}
	
	@RequestMapping(value = "/contact/companyfolder/manage/{folderId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response delete(@PathVariable("folderId") Long folderId) {
		// Deletion is scoped by the session company id together with folderId.
		webService.delete(getSessionCompanyId(), folderId); 
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/contact/companyfolder/manage/{folderId}/move", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<ContactGroupModel> move(@PathVariable("folderId") Long folderId, @RequestBody ContactGroupModel model) {
		// The move target comes from the body model; the session user id is passed, but not the
		// company id.
		ContactGroupModel returnModel = webService.move(getSessionUserId(), folderId, model);
		return buildResponse(returnModel);
	}
	
}
