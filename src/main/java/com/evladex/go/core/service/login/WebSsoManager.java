package com.evladex.go.core.service.login;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

/**
 * Signs in a user whom single sign-on or an OAuth claim recognised, without a password.
 */
@Component
public class WebSsoManager {

	private static final Logger log = LoggerFactory.getLogger(WebSsoManager.class);

	@Autowired
	private UserLoginService userLoginService;

	@Autowired
	private UserService userService;

	/**
	 * Signs in the company's active user of that login id; an unknown or inactive one leaves the
	 * session signed out (callers look at the session afterwards).
	 */
	public void signOnById(HttpServletRequest request, String emailId, Long companyId) {
		User user = emailId == null ? null : userService.getByLoginId(emailId, companyId);
		if (user == null || user.isNotActiveUser()) {
			log.info("single sign-on refused: {} of company {}", emailId, companyId);
			return;
		}
		userLoginService.signOn(user, request);
	}

	/**
	 * Signs in the active user of that e-mail address.
	 *
	 * @throws UnauthenticatedException when there is none
	 */
	public void signOnByEmail(HttpServletRequest request, String email) {
		User user = userService.getByEmail(email);
		if (user == null || user.isNotActiveUser()) {
			throw new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		userLoginService.signOn(user, request);
	}
}
