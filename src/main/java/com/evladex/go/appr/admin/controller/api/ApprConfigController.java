/*
 * Admin settings endpoints for approval: general configuration, signature registration from an
 * uploaded attachment, document-number configuration, and the approval master list. The first
 * three go through ApprConfigWebService and the master list through ApprMasterWebService. Reads
 * are scoped by the session company. Writes return either an OK response or the model that the
 * service returns.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.ApprConfigModel;
import com.evladex.go.appr.domain.model.ApprMasterListModel;
import com.evladex.go.appr.domain.model.DocNumModel;
import com.evladex.go.appr.domain.model.UserApprSignModel;
import com.evladex.go.appr.service.ApprConfigWebService;
import com.evladex.go.appr.service.ApprMasterWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.UploadAttachModel;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 전자결재 관련 기능 관리자 설정 컨트롤러
 *
 */
@Controller
public class ApprConfigController extends ApiController {

	@Autowired
	private ApprConfigWebService webService;
	
	@Autowired
	private ApprMasterWebService apprMasterWebService;
	
	@ResponseBody
	@RequestMapping(value = "/approval/admin/config", method = RequestMethod.GET)
	public ResponseWrapper<ApprConfigModel> getApprConfig() {
		return buildResponse(webService.getApprConfig(getSessionCompanyId()));
	}

	/**
	 * Only the body is passed to saveApprConfig; no session user or company id is added here.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/admin/config", method = RequestMethod.PUT)
	public Response saveApprConfig(@RequestBody ApprConfigModel model) {
		webService.saveApprConfig(model);
		return buildOkResponse();
	}	
	
	/**
	 * Passes the uploaded attachment with the session user and company to saveSignZip and returns
	 * the list of user signature models that it produces.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/admin/config/sign/regist", method = RequestMethod.PUT)
	public ResponseWrapper<List<UserApprSignModel>> saveApprSign(@RequestBody UploadAttachModel model) {
		return buildResponse(webService.saveSignZip(getSessionUserId(), getSessionCompanyId(), model));
	}	
	
	@ResponseBody
	@RequestMapping(value = "/approval/admin/config/docnum", method = RequestMethod.GET)
	public ResponseWrapper<DocNumModel> getApprDocnumConfig() {
		return buildResponse(webService.getDocNumConfig(getSessionCompanyId()));
	}	
	
	/**
	 * The document-number configuration is saved with POST, while the general configuration above
	 * uses PUT.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/admin/config/docnum", method = RequestMethod.POST)
	public Response saveDocNumConfig(@RequestBody DocNumModel model) {
		webService.saveDocNumConfig(getSessionCompanyId(), model);
		return buildOkResponse();
	}	

	@ResponseBody
	@RequestMapping(value = "/approval/master", method = RequestMethod.GET)
	public ResponseWrapper<ApprMasterListModel> getApprMaster() {
		return buildResponse(apprMasterWebService.getApprMasters(getSessionCompanyId()));
	}
	
	/**
	 * Sends back the master list the service returns after saving, so the client can refresh from
	 * the response.
	 */
	@ResponseBody
	@RequestMapping(value = "/approval/master", method = RequestMethod.POST)
	public ResponseWrapper<ApprMasterListModel> setApprMaster(@RequestBody ApprMasterListModel model) {
		return buildResponse(apprMasterWebService.setApprMasters(getSessionCompanyId(), model));
	}
}
