package com.evladex.go.core;

import com.evladex.go.session.ClientTypeResolver;

import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The kind of client behind a request. The agent names and the detection are those of
 * {@link ClientTypeResolver} (GO-Agent header, then the device, then the GO-Agent cookie), so
 * both always agree.
 */
public enum ClientType {

	ANDROID(ClientTypeResolver.ClientType.ANDROID),
	IPHONE(ClientTypeResolver.ClientType.IPHONE),
	BROWSER(ClientTypeResolver.ClientType.BROWSER),
	PC(ClientTypeResolver.ClientType.PC),
	MOBILE_BROWSER(ClientTypeResolver.ClientType.MOBILE_BROWSER),
	PC_XP(ClientTypeResolver.ClientType.PC_XP),
	TABLET(ClientTypeResolver.ClientType.TABLET);

	/** Request attribute in which ClientTypeResolver keeps the agent name it recognized. */
	private static final String REQUEST_ATTRIBUTE_GO_AGENT_RECOGNIZED = "GO-Agent-Recognized";
	private static final String REQUEST_HEADER_GO_AGENT = "GO-Agent";

	private final ClientTypeResolver.ClientType resolverType;

	private ClientType(ClientTypeResolver.ClientType resolverType) {
		this.resolverType = resolverType;
	}

	/**
	 * The client type of the request. Detection runs through ClientTypeResolver for the request
	 * bound to the current thread, once per request; for a request handled outside a bound
	 * request context only its GO-Agent header is read, and no header gives BROWSER.
	 */
	public static ClientType from(HttpServletRequest request) {
		Object recognized = request.getAttribute(REQUEST_ATTRIBUTE_GO_AGENT_RECOGNIZED);
		if (recognized instanceof String && !((String) recognized).isEmpty()) {
			return fromString((String) recognized);
		}
		if (isBoundToThread(request)) {
			String agentName = ClientTypeResolver.resolve();
			if (agentName != null) {
				return fromString(agentName);
			}
		}
		String goAgent = request.getHeader(REQUEST_HEADER_GO_AGENT);
		return StringUtils.isEmpty(goAgent) ? BROWSER : fromString(goAgent);
	}

	/**
	 * Same matching as ClientTypeResolver.ClientType.fromString: a case-insensitive prefix test,
	 * with BROWSER for anything unknown.
	 */
	public static ClientType fromString(String agentName) {
		return valueOf(ClientTypeResolver.ClientType.fromString(agentName).name());
	}

	public String getAgentName() {
		return resolverType.getAgentName();
	}

	/** The PC apps (PC, PC_XP); a PC browser is not counted. */
	public boolean isPC() {
		return ClientTypeResolver.isPC(getAgentName());
	}

	/** The mobile apps and tablets (ANDROID, IPHONE, TABLET); a mobile browser is not counted. */
	public boolean isMobile() {
		return ClientTypeResolver.isMobile(getAgentName());
	}

	/** A web browser, on a PC or a mobile device (BROWSER, MOBILE_BROWSER). */
	public boolean isBrowser() {
		return this == BROWSER || this == MOBILE_BROWSER;
	}

	/**
	 * Whether the request is the one RequestContextHolder holds, directly or wrapped (Shiro and
	 * other filters hand on wrappers of it).
	 */
	private static boolean isBoundToThread(HttpServletRequest request) {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		if (!(attributes instanceof ServletRequestAttributes)) {
			return false;
		}
		ServletRequest bound = ((ServletRequestAttributes) attributes).getRequest();
		ServletRequest current = request;
		while (current != null) {
			if (current == bound) {
				return true;
			}
			current = current instanceof ServletRequestWrapper
					? ((ServletRequestWrapper) current).getRequest() : null;
		}
		return false;
	}
}
