/*
 * Serves admin endpoints that read and save a company's custom user profile configurations through
 * CustomUserProfileConfigWebService. Every call also passes the session user id. One read endpoint
 * takes the company id from the path, while the two used-config reads are scoped to the session
 * company.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CustomUserProfileConfigModel;
import com.evladex.go.core.service.CustomUserProfileConfigWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <p>
 * 사용자 프로필 설정과 관련된 컨트롤러
 * </p>
 * 
 */
@Controller
public class CustomUserProfileConfigController extends ApiController{
	@Autowired
	private CustomUserProfileConfigWebService customUserProfileConfigWebService;
	
	/**
	 * 회사의 각 도메인별 목록을 가져온다.
	 */
	@RequestMapping(value = "/customprofile/configs/{id}", method = RequestMethod.GET)	
	@ResponseBody
	public ResponseWrapper<List<CustomUserProfileConfigModel>> customUserProfileConfigsByCompany(@PathVariable("id") Long companyId){				
		// The path variable is named id but is bound as the company id; the company comes from the
		// path rather than the session.
		List<CustomUserProfileConfigModel> models = customUserProfileConfigWebService.getCustomUserProfileConfigs(companyId, getSessionUserId()); 				
		return buildResponse(models);
	}
	
	/**
	 * 회사의 각 도메인별 사용자 프로필목록 정보를 저장한다.
	 */
	@RequestMapping(value = "/customprofile/config/{id}", method = RequestMethod.PUT)	
	@ResponseBody
	public ResponseWrapper<CustomUserProfileConfigModel> saveCustomUserProfileConfig(@PathVariable("id") Long id, @RequestBody  CustomUserProfileConfigModel model){		 
		// The response carries the model the service returns after saving, not the request body.
		CustomUserProfileConfigModel resultModel = customUserProfileConfigWebService.saveCustomUserProfileConfig(model, getSessionUserId());
		return buildResponse(resultModel);
	}
	
	/**
	 * 회사의 각 도메인별 추가기능에서 사용한 순서 정보를 가져온다.
	 */
	@RequestMapping(value = "/customprofile/use/config/order", method = RequestMethod.GET)	
	@ResponseBody
	public ResponseWrapper<List<CustomUserProfileConfigModel>> getUsedOrderCustomProfileConfigs() {
		// Scoped by the session company, so no company id is taken from the request. This differs
		// from the next endpoint only in asking the service for the order information.
		List<CustomUserProfileConfigModel> resultModels = customUserProfileConfigWebService.getUsedOrderCustomProfileConfigs(getSessionCompanyId(), getSessionUserId());
		return buildResponse(resultModels);
	}
	
	/**
	 * 회사의 각 도메인별 추가기능에서 사용 중인 설정 정보를 가져온다.
	 */
	@RequestMapping(value = "/customprofile/use/config", method = RequestMethod.GET)	
	@ResponseBody
	public ResponseWrapper<List<CustomUserProfileConfigModel>> getUsedCustomProfileConfigs() {
		
		// This uses the same session scoping as the order lookup above but calls
		// getUsedCustomProfileConfigs.
		List<CustomUserProfileConfigModel> resultModels = customUserProfileConfigWebService.getUsedCustomProfileConfigs(getSessionCompanyId(), getSessionUserId());
		return buildResponse(resultModels);
	}	
}
