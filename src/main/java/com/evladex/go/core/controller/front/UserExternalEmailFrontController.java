/*
 * Confirms an external email address from a link that carries an auth key. It redirects to the
 * profile page on success or to an error page otherwise.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.core.service.UserExternalEmailService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class UserExternalEmailFrontController extends FrontController {

	private static final Logger log = LoggerFactory.getLogger(UserExternalEmailFrontController.class);

	@Autowired
	private UserExternalEmailService externalEmailService;

	/**
	 * The key is verified together with the current session user id, so it is checked against
	 * whoever is logged in when the link is opened. A false result redirects to the external email
	 * error page, and true redirects to /app/my/profile.
	 */
	@RequestMapping(value = "/email/confirm/{authKey}", method = RequestMethod.GET)
	public String confirmExternalEmail(@PathVariable String authKey) {
		boolean verified = externalEmailService.verify(getSessionUserId(), authKey);

		log.debug("external email verifying result: {}", verified);

		if (!verified) {
			return "redirect:/error/external_email_error_auth";
		}

		return "redirect:/app/my/profile";
	}
}
