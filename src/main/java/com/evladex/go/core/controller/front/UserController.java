/*
 * Controller that sends Shiro's UnauthorizedException, when raised in this controller's handler
 * methods, to the unauthorized page.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.core.controller.api.BaseController;
import com.evladex.go.core.service.ConfigWebService;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.UnauthorizedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;

@Controller
public class UserController extends BaseController {

	private static final Logger logger = LoggerFactory.getLogger(UserController.class);

	@Autowired
	ConfigWebService configWebService;

	/**
	 * Logs only the exception's simple class name at info level, then forwards on the server side
	 * to /unauthorized, so the browser URL does not change.
	 */
	@ExceptionHandler(UnauthorizedException.class)
	public String handleUnauthorizedException(UnauthorizedException ex, HttpServletRequest request) {
		logger.info("handleUnauthorizedException - Catching: " + ex.getClass().getSimpleName());
		return "forward:/unauthorized";
	}
}
