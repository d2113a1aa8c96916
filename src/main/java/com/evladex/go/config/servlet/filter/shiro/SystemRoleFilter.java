/*
 * Lets a request through only when Shiro's authentication check passes and the session marks the
 * user as a system admin. Any other request has its URL saved and is redirected to the configured
 * login URL.
 */
package com.evladex.go.config.servlet.filter.shiro;

import com.evladex.go.core.session.SessionContext;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.web.filter.authc.AuthenticationFilter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class SystemRoleFilter extends AuthenticationFilter implements ApplicationListener<ContextRefreshedEvent> {
	@Autowired
	private ApplicationContext context;

	private SessionContext sessionContext;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// The lookup runs once, on the first refresh; isAccessAllowed needs sessionContext to be
		// set.
		if(this.sessionContext == null) {
			sessionContext = context.getBean(SessionContext.class);
		}
	}

	@Override
	protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
		boolean accessAllowed = super.isAccessAllowed(request, response, mappedValue);
		// Authentication is tested first, so the session is asked about admin status only for
		// authenticated subjects.
		return accessAllowed && sessionContext.isSystemAdmin();
	}

	@Override
	protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
		saveRequestAndRedirectToLogin(request, response);
		return false;
	}
}
