/*
 * Manages the company document folder tree through CompanyDocFolderWebService: two read endpoints
 * return jsTree node lists, and the others create, fetch, update, move and delete folders. Every
 * call passes the session user id, and the tree, create and update calls also pass the session
 * company id. The folder to act on comes from the path, except in the tree calls, where it is an
 * optional query parameter.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.CompanyDocFolderModel;
import com.evladex.go.appr.service.CompanyDocFolderWebService;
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

/**
 * 전사 문서함 관리 컨트롤러
 */
@Controller
public class ApprCompanyFolderController extends ApiController {
	/**
	 * Public so that both tree handlers bind the same query parameter name.
	 */
	public static final String REQ_PARAM_FOLDERID = "folderId";
	
	@Autowired
	private CompanyDocFolderWebService webService;

	/**
	 * Without folderId the service receives null, and the trailing true is passed on unchanged.
	 * This handler and companyDocFolderTree make the identical call, so both URLs return the same
	 * nodes for the same input. The list is returned bare, not wrapped by buildResponse.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder", method = RequestMethod.GET)
	public List<JsTreeNodeModel> nodes(
			@RequestParam(value = REQ_PARAM_FOLDERID, required = false) Long folderId) {
		return webService.getNodes(getSessionCompanyId(), getSessionUserId(), folderId, true);
	}
	
	@ResponseBody
	@RequestMapping(value = "/docfolder/admin/sidetree", method = RequestMethod.GET)
	public List<JsTreeNodeModel> companyDocFolderTree(
			@RequestParam(value = REQ_PARAM_FOLDERID, required = false) Long folderId) {
		return webService.getNodes(getSessionCompanyId(), getSessionUserId(), folderId, true);
	}
	

	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder", method = RequestMethod.POST)
	public ResponseWrapper<CompanyDocFolderModel> create(@RequestBody CompanyDocFolderModel model) {
		return buildResponse(webService.create(getSessionUserId(), getSessionCompanyId(), model));
	}

	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder/{folderId}", method = RequestMethod.GET)
	public ResponseWrapper<CompanyDocFolderModel> get(@PathVariable("folderId") Long folderId) {
		return buildResponse(webService.get(getSessionUserId(), folderId));
	}

	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder/{folderId}", method = RequestMethod.PUT)
	public ResponseWrapper<CompanyDocFolderModel> update(@PathVariable("folderId") Long folderId,
			@RequestBody CompanyDocFolderModel model) {
		// The path id replaces any id in the body before the update, so the URL decides which
		// folder changes.
		model.setId(folderId);
		return buildResponse(webService.update(getSessionUserId(), getSessionCompanyId(), model));
	}

	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder/{folderId}/move", method = RequestMethod.PUT)
	public ResponseWrapper<CompanyDocFolderModel> move(@PathVariable("folderId") Long folderId,
			@RequestBody CompanyDocFolderModel model) {
		// Unlike update, the body is not given the path id; folderId and the body go to move as
		// separate arguments.
		return buildResponse(webService.move(getSessionUserId(), folderId, model));
	}

	/**
	 * Deletion is a POST on the same path that GET and PUT use, so the HTTP method alone tells
	 * them apart.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/manage/companyfolder/{folderId}", method = RequestMethod.POST)
	public Response delete(@PathVariable("folderId") Long folderId) {
		webService.delete(getSessionUserId(), folderId);
		return buildOkResponse();
	}
}
