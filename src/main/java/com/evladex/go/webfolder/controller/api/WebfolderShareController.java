/*
 * Accepts a POST with a WebfolderShareModel body and saves webfolder sharing through
 * WebfolderShareWebService, using the session user's id. It then returns a plain OK response with
 * no data.
 */
package com.evladex.go.webfolder.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.webfolder.model.WebfolderShareModel;
import com.evladex.go.webfolder.service.WebfolderShareWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 웹폴더 공유
 */
@Controller
public class WebfolderShareController extends ApiBaseController {
	@Autowired
	private WebfolderShareWebService webfolderShareWebService;
	
	@RequestMapping(value = "/webfolder/folder/share", method = { RequestMethod.POST })
	@ResponseBody
	public Response saveWebfolderShare(@RequestBody WebfolderShareModel model) {
		// buildOkResponse is reached only after the save returns. An exception from the service
		// skips it.
		webfolderShareWebService.saveWebfolderShare(getSessionUserId(), model);		
		return buildOkResponse();
	}
}
