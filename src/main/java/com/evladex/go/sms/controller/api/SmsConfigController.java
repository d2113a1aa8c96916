/*
 * Serves the session company's SMS settings and representative numbers to users through read-only
 * GET endpoints under /sms. Both handlers delegate to SmsConfigWebService, which takes the company
 * from the session user, and wrap the result with the inherited buildResponse.
 */
package com.evladex.go.sms.controller.api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.sms.domain.model.SmsConfigModel;
import com.evladex.go.sms.domain.model.SmsRepNumberModel;
import com.evladex.go.sms.service.SmsConfigWebService;

/**
 * The SMS settings and representative numbers of the session's company, for the users who send
 * (and, through SmsConfigAdminController, for the admins who set them).
 */
@Controller
public class SmsConfigController extends ApiController {

	@Autowired
	private SmsConfigWebService smsConfigWebService;

	@ResponseBody
	@RequestMapping(value = "/sms/config", method = RequestMethod.GET)
	public ResponseWrapper<SmsConfigModel> getSmsConfig() {
		// A company with no stored settings still gets an answer, with sending on.
		return buildResponse(smsConfigWebService.getConfig());
	}

	@ResponseBody
	@RequestMapping(value = "/sms/repnumber", method = RequestMethod.GET)
	public ResponseWrapper<List<SmsRepNumberModel>> getSmsRepNumbers() {
		// The numbers come in id order, with the default number flagged.
		return buildResponse(smsConfigWebService.getSmsRepNumbers());
	}
}
