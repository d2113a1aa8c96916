package com.evladex.go.common.util;

import com.evladex.go.core.domain.DeviceVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Request and response helpers shared by the filters and controllers.
 */
public final class WebUtil {

	/** Cookie that asks for the PC pages on a mobile device; see DeviceUtil.isMobile. */
	public static final String PC_VERSION_COOKIE_NAME = "pcVersion";

	/** Path prefixes (after the context path) of the API servlets registered by GoAppInitializer. */
	private static final String[] API_PATH_PREFIXES = {
			"/api", "/ad/api", "/mail/public", "/public", "/internal", "/openapi", "/openapi2",
			"/doas", "/store", "/oauth"};

	private WebUtil() {
	}

	/**
	 * The address of the peer that sent the request. Forwarding headers such as X-Forwarded-For
	 * are not read here, because a client can set them freely and the address decides IP access
	 * rules; behind a reverse proxy the container must be told to take the address from them
	 * (for Jetty, ForwardedRequestCustomizer).
	 */
	public static String getClientIp(HttpServletRequest request) {
		return request.getRemoteAddr();
	}

	/**
	 * True for requests to an API servlet (whose callers expect a JSON body rather than a page or
	 * a redirect), and for XMLHttpRequest calls.
	 */
	public static boolean isApiRequest(ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return false;
		}
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		if ("XMLHttpRequest".equalsIgnoreCase(httpRequest.getHeader("X-Requested-With"))) {
			return true;
		}
		String path = httpRequest.getRequestURI();
		String contextPath = httpRequest.getContextPath();
		if (path == null) {
			return false;
		}
		if (contextPath != null && !contextPath.isEmpty() && path.startsWith(contextPath)) {
			path = path.substring(contextPath.length());
		}
		for (String prefix : API_PATH_PREFIXES) {
			if (path.equals(prefix) || path.startsWith(prefix + "/")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * scheme://host[:port] of the request, without the context path; the port only when it is not
	 * the scheme's default.
	 */
	public static String getServerRootUrl(HttpServletRequest request) {
		int port = request.getServerPort();
		boolean defaultPort = ("http".equals(request.getScheme()) && port == 80) || ("https".equals(request.getScheme()) && port == 443);
		return request.getScheme() + "://" + request.getServerName() + (defaultPort ? "" : ":" + port);
	}

	/** https://host of the request (the https default port), without the context path. */
	public static String getSslServerRootUrl(HttpServletRequest request) {
		return "https://" + request.getServerName();
	}

	/** The value of the request's cookie of that name, or null. */
	public static String getCookie(HttpServletRequest request, String name) {
		javax.servlet.http.Cookie cookie = org.springframework.web.util.WebUtils.getCookie(request, name);
		return cookie == null ? null : cookie.getValue();
	}

	/**
	 * The URL with each query parameter's value URL-encoded (UTF-8), the path and names as given:
	 * "/a?q=x y&r=1" gives "/a?q=x+y&r=1".
	 */
	public static String encodeUrlParams(String url) throws java.io.UnsupportedEncodingException {
		int query = url.indexOf('?');
		if (query < 0) {
			return url;
		}
		StringBuilder result = new StringBuilder(url.substring(0, query + 1));
		String[] params = url.substring(query + 1).split("&");
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			result.append(i == 0 ? "" : "&");
			result.append(eq < 0 ? params[i] : params[i].substring(0, eq + 1)
					+ java.net.URLEncoder.encode(java.net.URLDecoder.decode(params[i].substring(eq + 1), "UTF-8"), "UTF-8"));
		}
		return result.toString();
	}

	/** The value URL-encoded (UTF-8) for a query string: "a+b@x.org" gives "a%2Bb%40x.org". */
	public static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getPort(HttpServletRequest request) {
		return request.getServerPort();
	}

	/** The host name the request was sent to (the site's host), without the port. */
	public static String getHost(HttpServletRequest request) {
		return request.getServerName();
	}

	/**
	 * The kind of client a request comes from, by its User-Agent: an iPhone or Android app or
	 * browser, the PC messenger (Electron) on a Mac or elsewhere, else a PC.
	 */
	public static DeviceVersion.DeviceType checkDeviceByRequest(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent") == null ? "" : request.getHeader("User-Agent").toLowerCase();
		if (agent.contains("iphone") || agent.contains("ipad")) {
			return DeviceVersion.DeviceType.IPHONE;
		}
		if (agent.contains("android")) {
			return DeviceVersion.DeviceType.ANDROID;
		}
		if (agent.contains("electron")) {
			return agent.contains("mac os") ? DeviceVersion.DeviceType.PC_MAC : DeviceVersion.DeviceType.PC_ELECTRON;
		}
		return DeviceVersion.DeviceType.PC;
	}

	/** True when the User-Agent names Android, for example to offer the Android app download. */
	public static boolean isAndroid(HttpServletRequest request) {
		return StringUtil.containsIgnoreCase(request.getHeader("User-Agent"), "android");
	}

	/**
	 * Sets a session cookie, over the whole application, that keeps the PC pages on a mobile
	 * device.
	 */
	public static void addPcVersionCookie(HttpServletResponse response) {
		Cookie cookie = new Cookie(PC_VERSION_COOKIE_NAME, "true");
		String contextPath = ContextPathHolder.getContextPath();
		cookie.setPath(StringUtil.isEmpty(contextPath) ? "/" : contextPath);
		response.addCookie(cookie);
	}

	/**
	 * Sets the cookie "downloadToken" to the token a page gave with a download, over the whole
	 * application, so that the page sees the download has started; none without a token.
	 */
	public static void addDownloadTokenInCookie(HttpServletResponse response, String downloadTokenId) {
		if (!StringUtil.isEmpty(downloadTokenId)) {
			Cookie cookie = new Cookie("downloadToken", downloadTokenId);
			String contextPath = ContextPathHolder.getContextPath();
			cookie.setPath(StringUtil.isEmpty(contextPath) ? "/" : contextPath);
			response.addCookie(cookie);
		}
	}

	/**
	 * Marks the response as a download named fileName. The name is percent-encoded as UTF-8 in
	 * both the plain filename parameter (which old Internet Explorer decodes) and the RFC 5987
	 * filename* parameter that other browsers prefer.
	 */
	public static void setEncodedFilename(String fileName, HttpServletRequest request, HttpServletResponse response) {
		String encoded;
		try {
			encoded = URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String userAgent = request == null ? null : request.getHeader("User-Agent");
		boolean oldIe = userAgent != null && (userAgent.contains("MSIE") || userAgent.contains("Trident"));
		String disposition = "attachment; filename=\"" + encoded + "\"";
		if (!oldIe) {
			disposition += "; filename*=UTF-8''" + encoded;
		}
		response.setHeader("Content-Disposition", disposition);
	}

	/**
	 * Like setEncodedFilename, for the request bound to the current thread, unless the response
	 * already names a file or fileName is empty.
	 */
	public static void setEncodedFilenameIfAbsent(String fileName, HttpServletResponse response) {
		if (StringUtil.isEmpty(fileName) || response.containsHeader("Content-Disposition")) {
			return;
		}
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attributes instanceof ServletRequestAttributes
				? ((ServletRequestAttributes) attributes).getRequest() : null;
		setEncodedFilename(fileName, request, response);
	}
}
