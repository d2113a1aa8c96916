/*
 * Returns mobile app download links for the session user. MobileAccessService first decides, from
 * the session's company and user ids, whether mobile service is accessible; only then does
 * GoMobileDownloadLinkHelper build the Android and iPhone URLs from the current request. The map
 * is wrapped by buildResponse.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.component.GoMobileDownloadLinkHelper;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.service.MobileAccessService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseMobileDeviceController extends ApiController {

	@Autowired
	GoMobileDownloadLinkHelper goMobileDownloadLinkHelper;

	@Autowired
	private MobileAccessService mobileAccessService;

	@RequestMapping(value = "mobile-download-link", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<Map<String, String>> getMobileAppDownloadLink(HttpServletRequest request) {
		Map<String, String> downloadLinks = new HashMap<>();
		boolean mobileServiceAccessible = mobileAccessService.isMobileServiceAccessible(getSessionCompanyId(), getSessionUserId());
		// Access denial is not an error: the response carries an empty map instead of the
		// "android" and "iphone" keys.
		if(mobileServiceAccessible) {
			downloadLinks.put("android", goMobileDownloadLinkHelper.getAndroidDownloadUrl(request));
			downloadLinks.put("iphone", goMobileDownloadLinkHelper.getIphoneDownloadUrl(request));
		}
		return buildResponse(downloadLinks);
	}
}
