/*
 * Creates an approval document from a form code and the raw request parameters, then redirects to
 * its integration page. When creation fails, it instead renders the integration error view with a
 * localized message.
 */
package com.evladex.go.appr.controller.front;

import com.evladex.go.appr.service.StandardIntegrationService;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.front.FrontController;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ApprStandardIntegrationFrontController extends FrontController{
	
	@Autowired
	private StandardIntegrationService integrationService;
	
	@Autowired
	protected MessageSourceHelper messageSourceHelper;

	@RequestMapping(value = "/app/approval/integration/createdocument", method = { RequestMethod.GET, RequestMethod.POST })
	public String createDocumentByFormCode(final HttpServletRequest request, @RequestParam(value = "form_code", required = false) String formCode, Model model){
		Long docId = null;
		try {
			// form_code is optional and may be null here; the full parameter map, including
			// form_code itself, goes to the service with the session company and user ids.
			docId = integrationService.createDocumentByFormCode(getSessionCompanyId(), getSessionUserId(), formCode,request.getParameterMap());
		} catch (NotFoundException e) {
			model.addAttribute("message",  messageSourceHelper.getMessage("approval.integration.notfoundform", new Object[0]));
    		// The error view is rendered directly rather than redirected, so the message in the
    		// model reaches it.
    		return goIntegrationError(request, model);
		} catch (UnauthorizedException e) {
			model.addAttribute("message",  messageSourceHelper.getMessage("approval.integration.unauthorized", new Object[0]));
    		return goIntegrationError(request, model);
		} catch (InvalidParameterException e) {
			model.addAttribute("message",  messageSourceHelper.getMessage("approval.integration.requiredparams", new Object[0]));
    		return goIntegrationError(request, model);
		} catch (Exception e) {
			model.addAttribute("message",  messageSourceHelper.getMessage("approval.integration.error", new Object[0]));
    		return goIntegrationError(request, model);
		}
		
		// Reached only when creation succeeded; for docId 7 the browser goes to
		// /app/approval/document/7/integration.
		String redirectUrl = "/app/approval/document/"+docId+"/integration";
		return "redirect:" + redirectUrl;
	}

	/**
	 * Also reachable directly by GET, in which case this class sets no message attribute.
	 */
	@RequestMapping(value = "/error/integration", method = RequestMethod.GET)
	public String goIntegrationError(final HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		return "error/integration_error";
	}

}
