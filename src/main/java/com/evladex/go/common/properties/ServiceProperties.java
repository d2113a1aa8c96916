package com.evladex.go.common.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Deployment settings of the service, from go.properties (each can be overridden by a system
 * property of the same name).
 */
@Component
public class ServiceProperties {

	@Value("${service.oauth.login:false}")
	private boolean oauthLogin;

	@Value("${service.mini.gnb:false}")
	private boolean miniGnb;

	@Value("${service.mini.gnb.url:/gnb/}")
	private String miniGnbUrl;

	@Value("${service.lab.feedback:false}")
	private boolean labFeedback;

	@Value("${service.admin.mode:false}")
	private boolean serviceAdminMode;

	public boolean useOauthLogin() {
		return oauthLogin;
	}

	public boolean useMiniGnb() {
		return miniGnb;
	}

	public String getMiniGnbUrl() {
		return miniGnbUrl;
	}

	public boolean useLabFeedback() {
		return labFeedback;
	}

	/** This node's host id (see HostService). */
	public String getHostId() {
		return com.evladex.go.core.component.ServiceEnvironmentHolder.getHostId();
	}

	public boolean getServiceAdminMode() {
		return serviceAdminMode;
	}
}
