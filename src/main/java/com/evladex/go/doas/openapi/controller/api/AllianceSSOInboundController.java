/*
 * Signs a user on from an inbound alliance SSO request and redirects the browser.
 * AllianceSSOInboundService turns the request's token data into a User, WebSsoManager signs that
 * user on by login id and company, and AuthenticateManager decides the target. If authentication
 * succeeds, the redirect goes to the requested local path or to the user's initial menu URL for
 * their device type; otherwise it goes to the login page.
 */
package com.evladex.go.doas.openapi.controller.api;

import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.core.service.login.WebSsoManager;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.doas.service.AllianceSSOInboundService;

import java.beans.ConstructorProperties;

import javax.servlet.http.HttpServletRequest;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.modeshape.common.util.StringUtil;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.view.RedirectView;

@Slf4j
@Controller
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"webSsoManager", "authManager", "menuConfigService", "sessionContext", "allianceSSOInboundService"})))
public class AllianceSSOInboundController extends ApiController {

    private final WebSsoManager webSsoManager;

    private final AuthenticateManager authManager;

    private final MenuConfigService menuConfigService;

    private final SessionContext sessionContext;

    private final AllianceSSOInboundService allianceSSOInboundService;

    @ResponseBody
    @GetMapping("/alliance/sso")
    public RedirectView signOn(HttpServletRequest request, @RequestParam(required = false) String url) {
        // The User is built before the redirect is set up, so an exception from the conversion
        // ends the request before any sign-on attempt.
        User user = allianceSSOInboundService.convertTokenData(request);

        RedirectView redirectView = new RedirectView();
        // This context-relative "/login" target is the fallback that is kept whenever the sign-on
        // below does not authenticate the user.
        redirectView.setUrl("/login");
        redirectView.setContextRelative(true);
        webSsoManager.signOnById(request, user.getLoginId(), user.getCompanyId());

        // The device type is read from the request and used only to choose the mobile or desktop
        // initial menu.
        boolean mobile = DeviceUtil.isMobile(request);

        if (authManager.isAuthenticated()) {
            String setUrl = url;
            if (StringUtil.isBlank(setUrl) || !isLocalPath(setUrl)) {
                setUrl = menuConfigService.getInitMenuUrl(sessionContext.getSessionUser().getCompanyId(), sessionContext.getSessionUserId(), mobile);
            }
            redirectView.setUrl(setUrl);
            // The chosen URL is used as given, without the context path prefix that the fallback
            // relies on.
            redirectView.setContextRelative(false);
        }

        return redirectView;
    }

    // Accepts "/home" but rejects "//host" and "/\host", which browsers treat as links to another
    // host, so only paths on this server pass.
    private static boolean isLocalPath(String url) {
        return url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\");
    }


}
