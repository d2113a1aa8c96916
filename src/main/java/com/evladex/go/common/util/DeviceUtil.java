package com.evladex.go.common.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.springframework.mobile.device.Device;
import org.springframework.mobile.device.DeviceUtils;
import org.springframework.mobile.device.LiteDeviceResolver;
import org.springframework.web.util.WebUtils;

/**
 * Tells which pages (mobile or PC) a browser should get.
 */
public final class DeviceUtil {

	private DeviceUtil() {
	}

	/**
	 * True when the device is a phone, unless the user asked for the PC pages (the cookie set by
	 * WebUtil.addPcVersionCookie). Tablets get the PC pages. The device found by the
	 * DeviceResolverRequestFilter is used; without it the User-Agent is resolved here.
	 */
	public static boolean isMobile(HttpServletRequest request) {
		Cookie pcVersion = WebUtils.getCookie(request, WebUtil.PC_VERSION_COOKIE_NAME);
		if (pcVersion != null && "true".equals(pcVersion.getValue())) {
			return false;
		}
		return currentDevice(request).isMobile();
	}

	/** True when the device is a tablet, whatever pages were asked for. */
	public static boolean isTablet(HttpServletRequest request) {
		return currentDevice(request).isTablet();
	}

	private static Device currentDevice(HttpServletRequest request) {
		Device device = DeviceUtils.getCurrentDevice(request);
		return device != null ? device : new LiteDeviceResolver().resolveDevice(request);
	}
}
