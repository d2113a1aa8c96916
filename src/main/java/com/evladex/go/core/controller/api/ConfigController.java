/*
 * Returns the mail configuration through the configWebService inherited from BaseConfigController,
 * wrapped with buildResponse and with no exception mapping, so any service error propagates.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.MailConfigModel;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ConfigController extends BaseConfigController {
	
	@ResponseBody
	@RequestMapping(value = "/mailconfig", method = RequestMethod.GET)
	public ResponseWrapper<MailConfigModel> getMailConfig() {
		
		MailConfigModel mailConfigModel = configWebService.getMailconfig(); 
		return buildResponse(mailConfigModel); 
	}
}
