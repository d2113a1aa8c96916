package com.evladex.go.core.component;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.service.ConfigProvider;

/**
 * Where the mobile apps are downloaded. The system settings "mobile_iphone_download_url" and
 * "mobile_android_download_url" name the store pages; without them the apps come from this site
 * (an Android package, an iOS enterprise install through its manifest).
 */
@Component
public class GoMobileDownloadLinkHelper {

	public static final String IPHONE_DOWNLOAD_URL = "mobile_iphone_download_url";
	public static final String ANDROID_DOWNLOAD_URL = "mobile_android_download_url";

	private static final String IOS_ENTERPRISE_SCHEME = "itms-services:";

	@Autowired
	private ConfigProvider configProvider;

	public String getIphoneDownloadUrl(HttpServletRequest request) {
		String url = configProvider.getServiceConfig(IPHONE_DOWNLOAD_URL);
		if (StringUtil.isNotEmpty(url)) {
			return url;
		}
		try {
			return IOS_ENTERPRISE_SCHEME + "//?action=download-manifest&url="
					+ URLEncoder.encode(getSiteRoot(request) + "resources/app/ios/manifest.plist", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getAndroidDownloadUrl(HttpServletRequest request) {
		String url = configProvider.getServiceConfig(ANDROID_DOWNLOAD_URL);
		return StringUtil.isNotEmpty(url) ? url : getSiteRoot(request) + "resources/app/android/go.apk";
	}

	/**
	 * "ENTERPRISE" when the iOS app installs from a manifest, else "APPSTORE".
	 */
	public String getDeviceMarketType(HttpServletRequest request) {
		return getIphoneDownloadUrl(request).startsWith(IOS_ENTERPRISE_SCHEME) ? "ENTERPRISE" : "APPSTORE";
	}

	/**
	 * scheme://host[:port]/context/ of the request.
	 */
	private String getSiteRoot(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		boolean defaultPort = ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443) || port <= 0;
		String contextPath = request.getContextPath() == null ? "" : request.getContextPath();
		return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + contextPath + "/";
	}
}
