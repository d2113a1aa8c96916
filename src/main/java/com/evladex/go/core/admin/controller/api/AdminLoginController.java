/*
 * Handles administrator sign-in endpoints: credential login, first-login password handling, the
 * hidden-page password check, login configuration, and admin OTP confirmation. Each handler
 * delegates to AdminLoginWebService or OtpAdminService and wraps the result. Two handlers also set
 * a flag on the shared SessionContext after the service call. The flag is set only when that call
 * returns without throwing, so a failed check leaves the session unchanged. Dependencies are
 * injected into fields rather than through a constructor.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.ConfirmAndRedirectRequest;
import com.evladex.go.core.domain.model.ConfirmAndRedirectResponse;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.LoginResponse;
import com.evladex.go.core.domain.model.OtpCodeModel;
import com.evladex.go.core.domain.model.PasswordInitRequest;
import com.evladex.go.core.domain.model.PasswordInitResponse;
import com.evladex.go.core.domain.model.SystemLoginoutConfigModel;
import com.evladex.go.core.service.OtpAdminService;
import com.evladex.go.core.service.login.AdminLoginWebService;
import com.evladex.go.core.session.SessionContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Slf4j
@Controller
public class AdminLoginController extends ApiController {

    @Autowired
    private AdminLoginWebService adminLoginWebService;

    @Autowired
    private SessionContext sessionContext;

    @Autowired
    private OtpAdminService otpAdminService;

    @ResponseBody
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public ResponseWrapper<LoginResponse> login(HttpServletRequest request, @RequestBody LoginForm command, Locale locale ) {
        LoginResponse loginResult = adminLoginWebService.login(command, locale, request);
        return buildResponse(loginResult);
    }

    /**
     * Both first-login endpoints take the same PasswordInitRequest. This one calls
     * forceInitPassword, and the endpoint below calls keepInitPassword.
     */
    @ResponseBody
    @RequestMapping(value = "/passwordInit", method = RequestMethod.POST)
    public ResponseWrapper<PasswordInitResponse> forcePasswordInitAtFirstLogin(@RequestBody PasswordInitRequest command) {
        return buildResponse(adminLoginWebService.forceInitPassword(command));
    }

    @ResponseBody
    @RequestMapping(value = "/notchange/password", method = RequestMethod.POST)
    public ResponseWrapper<PasswordInitResponse> keepPasswordInitAtFirstLogin(@RequestBody PasswordInitRequest command) {
        return buildResponse(adminLoginWebService.keepInitPassword(command));
    }

    @ResponseBody
    @RequestMapping(value = "/hiddenPageLogin", method = RequestMethod.POST)
    public ResponseWrapper<ConfirmAndRedirectResponse> hiddenPageLogin(@RequestBody ConfirmAndRedirectRequest command) {
        // Company and user ids come from the base-class session getters, not from the request
        // body.
        ConfirmAndRedirectResponse confirmAndRedirectResponse = adminLoginWebService.certifyAdminHiddenPassword(getSessionCompanyId(),getSessionUserId(), command);
        // Runs only after certification returns; if certifyAdminHiddenPassword throws, the
        // hidden-page flag is never set.
        sessionContext.setPassedHiddenPage(true);
        return buildResponse(confirmAndRedirectResponse);
    }

    @ResponseBody
    @RequestMapping(value = "/login/config", method = RequestMethod.GET)
    public ResponseWrapper<SystemLoginoutConfigModel> getLogInOutConfigList() {
        return buildResponse(adminLoginWebService.getLoginConfigList());
    }

    @ResponseBody
    @PostMapping("/otp/admin/code")
    public ResponseWrapper<OtpCodeModel> validateCode(@RequestBody OtpCodeModel otpCodeModel) {
        // Reads the user id from sessionContext directly rather than through the base-class getter
        // used in hiddenPageLogin.
        OtpCodeModel model = otpAdminService.validateCode(sessionContext.getSessionUserId(), otpCodeModel);
        // As with the hidden page, the OTP-confirmed flag is recorded only when validateCode
        // returns without throwing.
        sessionContext.setOtpInAdminConfirmed(true);
        return buildResponse(model);
    }

}
