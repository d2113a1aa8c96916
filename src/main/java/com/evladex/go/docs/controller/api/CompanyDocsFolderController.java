/*
 * User-side REST endpoints for company document folders under /docs/folder: the folder tree, a
 * single folder, a move-permission check and the user's favorite folders. Every handler delegates
 * to CompanyDocsFolderWebService with the session user id, plus the company id for the tree. It
 * turns the outcome into an OK, not-OK or wrapped response.
 */
package com.evladex.go.docs.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.docs.domain.model.CompanyDocsFolderModel;
import com.evladex.go.docs.service.CompanyDocsFolderWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CompanyDocsFolderController extends ApiController {

	public static final String REQ_PARAM_FOLDERID = "folderId";
	
	@Autowired
	private CompanyDocsFolderWebService webService;
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/side", method = RequestMethod.GET)
	public List<CompanyDocsFolderModel> companyDocFolderTree(){
		// Returns the bare list rather than a ResponseWrapper, filtered by the service for the
		// session company and user.
		return webService.getReadableCompanyDocsFolders(getSessionCompanyId(), getSessionUserId());
	}

	@ResponseBody
	@RequestMapping(value = "/docs/folder/{folderId}", method = RequestMethod.GET)
	public ResponseWrapper<CompanyDocsFolderModel> get(@PathVariable("folderId") Long folderId) {
		return buildResponse(webService.get(getSessionUserId(), folderId, false));
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/{folderId}/move/available", method = RequestMethod.GET)
	public Response isMoveAvailableFolder(@PathVariable("folderId") Long folderId) {
		// The check result is carried by the response kind: true gives an OK response, false a
		// not-OK one, and neither case raises an error.
		boolean isMoveAvailableFolder = webService.isMoveAvailableFolder(folderId, getSessionUserId());
		if(isMoveAvailableFolder){
			return buildOkResponse();
		}
		return buildNOkResponse();
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/{folderId}/favorite", method = RequestMethod.POST)
	public Response addFavorite(@PathVariable Long folderId) {
		// Any exception from the service, checked or not, is rethrown as a BadRequestException
		// with BAD_REQUEST, keeping the original as the cause.
		try {
			webService.addFavorite(getSessionUserId(), folderId);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/{folderId}/favorite", method = RequestMethod.DELETE)
	public Response removeFavorite(@PathVariable Long folderId) {
		// Same wrapping as addFavorite: every service failure becomes a bad request.
		try {
			webService.removeFavorite(getSessionUserId(), folderId);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/favorite", method = RequestMethod.GET)
	public ResponseWrapper<List<CompanyDocsFolderModel>> getFavoriteFolders() {

		List<CompanyDocsFolderModel> favorites = webService.getFavoriteFolders(getSessionUserId());
		return buildResponse(favorites);
	}
	
	@ResponseBody
	@RequestMapping(value = "/docs/folder/favorite", method = RequestMethod.PUT)
	public Response alignFavoriteFolders(@RequestBody List<CompanyDocsFolderModel> models) {
		// The whole submitted list goes to the service in one call, and the reply is just OK.
		webService.alignFavoriteFolders(getSessionUserId(), models);
		return buildOkResponse();
	}
}
