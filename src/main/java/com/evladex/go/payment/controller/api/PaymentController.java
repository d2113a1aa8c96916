/*
 * Serves three payment endpoints: metadata looked up by the session user, partner data looked up
 * by the session company, and a login that passes the posted form and the servlet request to the
 * login service. Each handler only delegates to a field-injected service and wraps the result with
 * buildResponse from the base controller.
 */
package com.evladex.go.payment.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.payment.domain.model.MetaModel;
import com.evladex.go.payment.domain.model.PartnerModel;
import com.evladex.go.payment.service.PaymentLoginService;
import com.evladex.go.payment.service.PaymentService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class PaymentController extends ApiBaseController {

	@Autowired
	private PaymentService paymentService;
	@Autowired
	private PaymentLoginService paymentLoginService;
	
	@RequestMapping(value = "/payment/meta", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MetaModel> list() {
		return buildResponse(paymentService.getMetaDataModel(getSessionUserId()));
	}
	
	@RequestMapping(value = "/payment/partner", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PartnerModel> getPartner() {
		// Partner lookup is keyed by the session company id, not the user id.
		return buildResponse(paymentService.getPartner(getSessionCompanyId()));
	}
	
	@RequestMapping(value = "/payment/login", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<MetaModel> login(@RequestBody LoginForm loginForm, HttpServletRequest request) {
		return buildResponse(paymentLoginService.login(loginForm, request));
	}
	
}
