/*
 * Admin endpoints for sync query definitions and for triggering a legacy database sync. Queries
 * can be listed for all companies or for one, fetched by id, created or updated through one
 * handler, and deleted. The jdbckey lookup lists the JDBC template configurations for a company.
 * The legacy sync endpoint runs SyncLegacyDbService for every company or for one, depending on
 * whether company_id is given.
 */
package com.evladex.go.sync.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.JdbcTemplateConfigModel;
import com.evladex.go.sync.domain.model.SyncQueryModel;
import com.evladex.go.sync.service.SyncLegacyDbService;
import com.evladex.go.sync.service.SyncQueryService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SyncConfigController extends ApiController {

	@Autowired
	SyncQueryService syncQueryService;
	
	@Autowired
	SyncLegacyDbService syncLegacyDbService;
	
	@RequestMapping(value = "/sync/queries", method = {RequestMethod.GET})
	@ResponseBody
	public ResponseWrapper<List<SyncQueryModel>> getSyncQueries(@RequestParam(value = "company_id", required = false) Long companyId){
		// Omitting company_id lists the queries of all companies rather than rejecting the
		// request.
		if(companyId == null){
			return buildResponse(syncQueryService.getSyncQueriesAll());
		} else {
			return buildResponse(syncQueryService.getSyncQueriesByCompany(companyId));
		}
		
	}
	
	@RequestMapping(value = "/sync/query/{queryId}", method = {RequestMethod.GET})
	@ResponseBody
	public ResponseWrapper<SyncQueryModel> getSyncQuery(@PathVariable Long queryId){
		return buildResponse(syncQueryService.getSyncQueryByQueryId(queryId));
	}
	
	@RequestMapping(value = "/sync/query/jdbckey", method = {RequestMethod.GET})
	@ResponseBody
	public ResponseWrapper<List<JdbcTemplateConfigModel>> getJdbcKey(@RequestParam("company_id") Long companyId){
		// company_id is required here, so Spring rejects a request that omits it before this
		// method runs.
		return buildResponse(syncQueryService.getJdbcKeyByCompany(companyId));
	}
	
	@RequestMapping(value = "/sync/query", method = {RequestMethod.POST, RequestMethod.PUT})
	@ResponseBody
	public ResponseWrapper<SyncQueryModel> createAndUpdateQuery(@RequestBody SyncQueryModel model){
		// POST and PUT share this handler, so a null id marks a create. Only a create is refused
		// when the company already has a query of that type; a model with an id goes through as an
		// update even if its type matches.
		if(syncQueryService.isSameQueryType(model.getCompanyId(), model.getQueryType()) && model.getId() == null){
			throw new BadRequestException("sameQueryType");
		}
		return buildResponse(syncQueryService.createAndUpdateQuery(model));
	}
	
	@RequestMapping(value = "/sync/query", method = {RequestMethod.DELETE})
	@ResponseBody
	public Response deleteQuery(@RequestBody Map<String, String> deleteList){
		// The whole deleteList entry of the body is handed over as one string, and the service
		// decides how to read the ids from it.
		syncQueryService.deleteQuery(deleteList.get("deleteList"));
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/legacy/sync", method = {RequestMethod.PUT})
	@ResponseBody
	public Response syncLegacy(@RequestParam(value = "company_id", required = false) Long companyId){
		// Without company_id the sync runs for every company.
		if(companyId == null){
			syncLegacyDbService.executeAll();
		}
		else{
			syncLegacyDbService.executeByCompany(companyId);
		}
		return buildOkResponse();
	}
}
