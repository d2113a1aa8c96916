/*
 * Serves GET /ehr/attnd/groups, returning the groups of the session user's company as a wrapped
 * list. The class has no controller annotation, so a subclass declares the bean.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.ehr.attnd.domain.model.AttndGroupModel;
import com.evladex.go.ehr.attnd.service.AttndGroupWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseAttndGroupController extends ApiController {

	@Autowired
	AttndGroupWebService groupWebService;
	
	@RequestMapping(value = "/ehr/attnd/groups", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<AttndGroupModel>> getGroup() {
		// The company id comes from the session, not from the request.
		List<AttndGroupModel> models = groupWebService.getList(this.getSessionCompanyId());

		return buildResponse(models);
	}
}
