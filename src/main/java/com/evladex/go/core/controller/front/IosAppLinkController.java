/*
 * Renders two GET views for installing the iOS app: an install page with localized texts, icons,
 * update notes and the iPhone download URL, and a plist view with host, download path, attachment
 * id, icons and a build id. Both handlers derive the host attribute the same way from the
 * request's scheme, server name and port. Both look up the latest iphone device version: it gives
 * update notes to the page and switches the plist's download path from a bundled file to the
 * download API. The configured brand name picks one of two icon sets.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.util.EnumerationUtil;
import com.evladex.go.core.component.GoMobileDownloadLinkHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.model.DeviceVersionModel;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.DeviceVersionWebService;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller("IosAppLinkFrontController")
public class IosAppLinkController extends FrontController {

    /**
     * Views join the scheme attribute (scheme plus this separator) with domainName to build
     * absolute URLs.
     */
    private static final String PROTOCOL_SEPARATOR = "://";

    private static final String HTTP = "http";

    private static final String HTTPS = "https";

    private static final String COLON = ":";

    /**
     * A request on its scheme's default port gets a bare host name; any other port is appended
     * after a colon.
     */
    private static final int HTTP_DEFAULT_PORT = 80;

    private static final int HTTPS_DEFAULT_PORT = 443;

    private static final String DEVICETYPE_IOS = "iphone";

    private static final String ATTRIBUTE_DOMAIN_NAME = "domainName";

    private static final String TMS_BRAND_NAME = "TMS";

    private static final String DO_BRAND_NAME = "DO";

    private static final String TMS_ICON2X = "icon@2x.png";

    private static final String TMS_ICON = "icon.png";

    private static final String TMS_ICONX2 = "iconx2.png";

    private static final String TMS_ICON15 = "icon15.png";

    private static final String DO_ICON2X = "icon_do@2x.png";

    private static final String DO_ICON = "icon_do.png";

    private static final String DO_ICONX2 = "icon_dox2.png";

    private static final String DO_ICON15 = "icon_do15.png";

    @Autowired
    private DeviceVersionWebService deviceVersionWebService;

    /**
     * These private fields hide the protected fields of the same name in FrontController; code in
     * this class uses these instances.
     */
    @Autowired
    private MessageSourceHelper messageSourceHelper;

    @Autowired
    private ConfigProvider configProvider;

    @Autowired
    private GoMobileDownloadLinkHelper mobileDownloadLink;

    /**
     * iOS 앱 설치 링크 화면 렌더링.
     *
     * @param request
     * @param model
     * @return view
     */
    @RequestMapping(value = {"/iosapp/link"}, method = RequestMethod.GET)
    public String redirectIosAppLink(HttpServletRequest request, Model model) {

        String scheme = request.getScheme();
        int portNumber = request.getServerPort();
        String domainName = request.getServerName();

        setDefaultInfo(model, false);
        model.addAttribute("scheme", scheme+PROTOCOL_SEPARATOR);
        // For example, http on port 80 gives "host", https on 8443 gives "host:8443", and http on
        // 443 also keeps ":443" because only the default port of the matching scheme is left out.
        if ((scheme.equals(HTTP) && (portNumber == HTTP_DEFAULT_PORT)) ||
                (scheme.equals(HTTPS) && (portNumber == HTTPS_DEFAULT_PORT))) {
            model.addAttribute(ATTRIBUTE_DOMAIN_NAME, domainName);
        } else {

            model.addAttribute(ATTRIBUTE_DOMAIN_NAME, domainName + COLON + request.getServerPort());
        }

        // The latest version is looked up for the device type named by DEVICETYPE_IOS; its update
        // notes are shown in the current request locale.
        DeviceVersionModel deviceVersionModel = deviceVersionWebService.getLatestDeviceVersion(EnumerationUtil.getNullable(DeviceVersion.DeviceType.class, DEVICETYPE_IOS));
        if (deviceVersionModel == null) {
            // Without any registered version the page gets a null updateContents.
            model.addAttribute("updateContents", null);
        } else {
            String updateContents = deviceVersionModel.getUpdateContentsByLocale(LocaleContextHolder.getLocale());
            if (updateContents != null) {
                // Newlines become HTML line breaks so multi-line notes keep their layout in the
                // page; the view name is the same as the request path.
                updateContents = updateContents.replace("\n", "<br/>");
            }
            model.addAttribute("updateContents", updateContents);
        }

        String plistUrl = mobileDownloadLink.getIphoneDownloadUrl(request);
        model.addAttribute("plistUrl", plistUrl);
        model.addAttribute("companyInfo", "Example Software Inc.");
        model.addAttribute("iphoneAppDown", messageSourceHelper.getMessage("login.label.app_download_link.iphone"));
        model.addAttribute("appDownDescription", messageSourceHelper.getMessage("mobile-app-install.description"));
        model.addAttribute("copyright", "\u24d2 EXAMPLE SOFTWARE Inc. All rights reserved");

        // Any brand other than TMS_BRAND_NAME gets the DO title and icon set.
        if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
            model.addAttribute("title", messageSourceHelper.getMessage("mobile-app-install.title.tms"));
            model.addAttribute("icon", TMS_ICON);
            model.addAttribute("iconx2", TMS_ICONX2);
            model.addAttribute("icon15", TMS_ICON15);
        } else {
            model.addAttribute("title", messageSourceHelper.getMessage("mobile-app-install.title.do"));
            model.addAttribute("icon", DO_ICON);
            model.addAttribute("iconx2", DO_ICONX2);
            model.addAttribute("icon15", DO_ICON15);
        }

        return "/iosapp/link";
    }

    @RequestMapping(value = {"/iosapp/GO.plist"}, method = RequestMethod.GET)
    public String redirectGOPlist(HttpServletRequest request, Model model) {

        String scheme = request.getScheme();
        int portNumber = request.getServerPort();
        String domainName = request.getServerName();

        setDefaultInfo(model, false);
        model.addAttribute("scheme", scheme+ PROTOCOL_SEPARATOR);
        if ((scheme.equals(HTTP) && (portNumber == HTTP_DEFAULT_PORT)) ||
                (scheme.equals(HTTPS) && (portNumber == HTTPS_DEFAULT_PORT))) {
            model.addAttribute(ATTRIBUTE_DOMAIN_NAME, domainName);
        } else {
            model.addAttribute(ATTRIBUTE_DOMAIN_NAME, domainName + COLON + request.getServerPort());
        }

        DeviceVersionModel deviceVersionModel = deviceVersionWebService.getLatestDeviceVersion(EnumerationUtil.getNullable(DeviceVersion.DeviceType.class, DEVICETYPE_IOS));
        // With no registered version the plist points at the bundled package under the context
        // path; otherwise it points at the download API with deviceType set to iphone.
        String downloadPrefix = getContextPath() + "/resources/app/DaouOffice.ipa";
        if (deviceVersionModel != null) {
           downloadPrefix = getContextPath() + "/api/device/package/download" + "?deviceType="+DEVICETYPE_IOS;
        }
        model.addAttribute("downloadPrefix", downloadPrefix);
        model.addAttribute("contextPath", getContextPath());
        // attachId is the uploaded attachment's id only when the version's link type is UPLOAD;
        // with another link type or no version it is 0.
        if( deviceVersionModel != null && DeviceVersion.LinkType.UPLOAD.getValue().equals(deviceVersionModel.getLinkType())) {
            model.addAttribute("attachId", deviceVersionModel.getDeviceVersionAttach().getId());
        } else {
            model.addAttribute("attachId", 0);
        }

        if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
            // The brandName attribute is one of the two constants, so any configured brand other
            // than TMS_BRAND_NAME is written as DO_BRAND_NAME.
            model.addAttribute("brandName", TMS_BRAND_NAME);
            model.addAttribute("icon2x", TMS_ICON2X);
            model.addAttribute("icon", TMS_ICON);
        } else {
            model.addAttribute("brandName", DO_BRAND_NAME);
            model.addAttribute("icon2x", DO_ICON2X);
            model.addAttribute("icon", DO_ICON);
        }
        
        String buildId = configProvider.getIOSPlistBuildId();
        // A configured plist build id wins; otherwise the fixed default id is used.
        if(buildId != null) {
            model.addAttribute("buildId", buildId);
        } else {
            String domainBuildId = "com.example.GroupOfficeInhouse" ;
            model.addAttribute("buildId", domainBuildId);
        }

        return "/iosapp/GO.plist";
    }
}
