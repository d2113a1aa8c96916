/*
 * Exposes admin REST endpoints to list, read, create, update and delete OAuth clients, plus a
 * manual sync trigger. Each handler passes its input straight to OAuthClientWebService or
 * OAuthBatchSyncService and wraps the result with the inherited buildResponse or buildOkResponse.
 * The company scope and the acting user come from the session through getSessionCompanyId and
 * getSessionUserId on ApiController. The company list and creation therefore act on the caller's
 * own company rather than on a company id in the request.
 */
package com.evladex.go.oauth.admin.controller.api;

import com.evladex.go.common.annotation.PageParamDefault;
import com.evladex.go.common.model.PageParamModel;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.oauth.domain.model.CompanyOAuthClientModel;
import com.evladex.go.oauth.domain.model.OAuthClientModel;
import com.evladex.go.oauth.service.OAuthBatchSyncService;
import com.evladex.go.oauth.service.OAuthClientWebService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
public class OauthClientManageController extends ApiController {
	private final OAuthClientWebService oAuthClientWebService;
	private final OAuthBatchSyncService oAuthBatchSyncService;

	@GetMapping(value = "/oauthclient/system/list")
	public ResponseWrapper<PageModel<OAuthClientModel>> getOAuthClients(@PageParamDefault(direction = "asc", property = "createdAt", offset = 20, page = 0) PageParamModel pageParamModel) {
		// The system list takes no company id, unlike the company list below, so any scoping is
		// left to getBySystem.
		return buildResponse(oAuthClientWebService.getBySystem(pageParamModel));
	}

	@GetMapping(value = "/oauthclient/company/list")
	public ResponseWrapper<PageModel<OAuthClientModel>> getOAuthClientsByCompany(@PageParamDefault(direction = "asc", property = "createdAt", offset = 20, page = 0) PageParamModel pageParamModel,
																				 @RequestParam(value = "searchtype", required = false) String searchType,
																				 @RequestParam(value = "keyword", required = false) String keyword) {
		// searchtype and keyword are optional and may reach getByCompany as null, while the
		// company always comes from the session.
		return buildResponse(oAuthClientWebService.getByCompany(getSessionCompanyId(), pageParamModel, searchType, keyword));
	}

	@GetMapping(value = "/oauthclient/{id}")
	public ResponseWrapper<OAuthClientModel> getOAuthClientById(@PathVariable Long id) {
		// The path id is passed on its own, with no session company or user, so any access check
		// is up to getById.
		return buildResponse(oAuthClientWebService.getById(id));
	}

	@PostMapping(value = "/oauthclient")
	public ResponseWrapper<OAuthClientModel> createCompanyOAuthClient(@RequestBody CompanyOAuthClientModel model) {
		// Passes the session company id and the session user id along with the request body.
		return buildResponse(oAuthClientWebService.createCompanyOAuthClient(getSessionCompanyId(), getSessionUserId(), model));
	}

	@PutMapping(value = "/oauthclient/{id}")
	public ResponseWrapper<OAuthClientModel> updateCompanyOAuthClient(@PathVariable Long id, @RequestBody CompanyOAuthClientModel model) {
		// Unlike create, only the session user id goes with the path id and body, not the session
		// company.
		return buildResponse(oAuthClientWebService.updateCompanyOAuthClient(getSessionUserId(), id, model));
	}

	@DeleteMapping(value = "/oauthclient")
	public Response deleteCompanyOAuthClient(@RequestBody List<Long> ids) {
		// The JSON array body is passed as is, so an empty list still reaches the service, and the
		// reply carries no data.
		oAuthClientWebService.deleteCompanyOAuthClient(getSessionUserId(), ids);
		return buildOkResponse();
	}

	@PutMapping(value = "/oauthsync/manually/{companyId}")
	public Response syncOauthManually(@PathVariable("companyId") Long companyId) {
		// Syncs the company named in the path, not the session company.
		oAuthBatchSyncService.syncManually(companyId);
		// Answers with Response.createSuccessResponse directly rather than the inherited
		// buildOkResponse.
		return Response.createSuccessResponse();
	}


}
