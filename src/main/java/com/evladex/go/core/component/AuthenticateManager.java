package com.evladex.go.core.component;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.subject.Subject;
import org.springframework.stereotype.Component;

/**
 * Signs the current subject in and out through Shiro.
 */
@Component
public class AuthenticateManager {

	/**
	 * Throws Shiro's AuthenticationException when the realm refuses the token.
	 */
	public void doLogin(AuthenticationToken token) {
		SecurityUtils.getSubject().login(token);
	}

	public boolean isAuthenticated() {
		return SecurityUtils.getSubject().isAuthenticated();
	}

	public void doLogout() {
		Subject subject = SecurityUtils.getSubject();
		subject.logout();
	}
}
