/*
 * Two endpoints read and save the base document-list field configuration of the session's company
 * through ApprDocListFieldWebService. The GET returns the stored model wrapped by buildResponse,
 * and the PUT hands the body to the service and answers with a plain OK response.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.domain.model.BaseDocListFieldModel;
import com.evladex.go.appr.service.ApprDocListFieldWebService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ApprBaseDocListFieldController extends ApiController {

	@Autowired
	private ApprDocListFieldWebService webService;	
	
	
	@ResponseBody
	@RequestMapping(value = "/approval/admin/basefieldconfig", method = RequestMethod.GET)
	public ResponseWrapper<BaseDocListFieldModel> getBaseFieldConfig() {
		return buildResponse(webService.getBaseFieldConfig(getSessionCompanyId()));
	}

	@ResponseBody
	@RequestMapping(value = "/approval/admin/basefieldconfig", method = RequestMethod.PUT)
	public Response saveBaseFieldConfig(@RequestBody BaseDocListFieldModel model) {
		// The company comes from the session, not from the body, and saveBaseFieldConfig takes the
		// model before the company id.
		webService.saveBaseFieldConfig(model, getSessionCompanyId());
		return buildOkResponse();
	}	
}
