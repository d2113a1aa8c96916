/*
 * Lets an admin read and save the approval security levels of the session user's company, passing
 * the company id and the request body to SecurityLevelWebService and returning the list it
 * produces.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.SecurityLevelListModel;
import com.evladex.go.appr.domain.model.SecurityLevelModel;
import com.evladex.go.appr.service.SecurityLevelWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprSecurityLevelController extends ApiController{
	@Autowired
	private SecurityLevelWebService webService;
	
	/**
	 *  결재 보안 등급 조회
	 */
	@RequestMapping(value = "/approval/securitylevel", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SecurityLevelModel>> getSecurityLevel(){		
		// Returns every level the service gives back for the caller's company, with no paging or
		// sorting applied here.
		final List<SecurityLevelModel> securityLevels = webService.getAllSecurityLevels(getSessionCompanyId());
		return buildResponse(securityLevels);		
	}
	
	/**
	 *  결재 보안 등급 저장
	 * 
	 * @param models
	 */
	@RequestMapping(value = "/approval/securitylevel", method = RequestMethod.POST)
	@ResponseBody
	public Response saveSecurityLevel(@RequestBody SecurityLevelListModel models) {
		// The whole level list in the body is saved in one call, and the list the service returns
		// after saving is sent back instead of a bare OK response.
		final List<SecurityLevelModel> securityLevels = webService.saveSecurityLevel(getSessionCompanyId(), models);
		return buildResponse(securityLevels);
	}
	
}
