package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.domain.AppName;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Decides who may reach what: by client address (the allowed-address settings), by app (a
 * company's blocked apps) and by client agent (blocked agents), and whether a session keeps its
 * sign-in address.
 */
@Service
public class WebAccessService {

	/** This machine; the default of the public and internal address lists. */
	static final String LOCAL_IPS = "127.0.0.1,0:0:0:0:0:0:0:1,::1";

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	private List<String> getList(String value) {
		if (StringUtil.isEmpty(value)) {
			return Arrays.asList();
		}
		return Arrays.stream(value.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).collect(Collectors.toList());
	}

	/**
	 * An address list entry is an address or a prefix ending with '*'.
	 */
	private boolean matches(List<String> allowed, String ip) {
		if (ip == null) {
			return false;
		}
		for (String entry : allowed) {
			if (entry.endsWith("*") ? ip.startsWith(entry.substring(0, entry.length() - 1)) : entry.equals(ip)) {
				return true;
			}
		}
		return false;
	}

	private String getServiceConfig(String name, String defaultValue) {
		String value = configProvider.getServiceConfig(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * With no list set, every address may use the web service.
	 */
	public boolean isAccessAllowIp(String ip) {
		List<String> allowed = getList(configProvider.getServiceConfig("web_access_ips"));
		return allowed.isEmpty() || matches(allowed, ip);
	}

	public boolean isAllowedExternalLink(String uri) {
		return getList(configProvider.getServiceConfig("external_link_uris")).stream().anyMatch(link -> uri != null && uri.endsWith(link));
	}

	public boolean isPublicAccessAllowIp(String ip) {
		return matches(getList(getServiceConfig("public_access_ips", LOCAL_IPS)), ip);
	}

	public boolean isInternalAccessAllowIp(String ip) {
		return matches(getList(getServiceConfig("internal_access_ips", LOCAL_IPS)), ip);
	}

	/**
	 * A session is valid while it comes from the address it signed in from.
	 */
	public boolean isValidSessionIp(ClientType clientType, String ip) {
		String loginIp = sessionContext.getLoginIp();
		return loginIp == null || loginIp.equals(ip);
	}

	/**
	 * The app is the segment after /api or /app; an app the session user's company blocked is
	 * refused.
	 */
	public boolean isAccessAllowApp(String contextRoot, String uri, String refererPath, boolean isMobile) {
		String path = uri.startsWith(contextRoot) ? uri.substring(contextRoot.length()) : uri;
		String[] segments = path.split("/");
		if (segments.length < 3 || !("api".equals(segments[1]) || "app".equals(segments[1]))) {
			return true;
		}
		SessionUser user = sessionContext.getSessionUser();
		return user == null || isAppAllowed(user.getCompanyId(), segments[2], isMobile);
	}

	private boolean isAppAllowed(Long companyId, String appName, boolean isMobile) {
		AppName app = AppName.fromName(appName);
		if (app == null) {
			return true;
		}
		String name = isMobile ? "blocked_mobile_apps" : "blocked_apps";
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, name);
		return config == null || getList(config.getConfigValue()).stream().noneMatch(app.getName()::equalsIgnoreCase);
	}

	public boolean isAccessAllowAgent(ClientType clientType, String uri) {
		return getList(configProvider.getServiceConfig("blocked_agents")).stream().noneMatch(clientType.getAgentName()::equalsIgnoreCase);
	}

	public boolean isAccessAllowUser(User user, boolean isMobile, String serviceAppName) {
		return user != null && !user.isNotActiveUser() && isAppAllowed(user.getCompanyId(), serviceAppName, isMobile);
	}

	public boolean isMobileVersionRendering(HttpServletRequest request) {
		return DeviceUtil.isMobile(request);
	}
}
