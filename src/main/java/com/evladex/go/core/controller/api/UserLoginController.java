/*
 * Maps the login-related API endpoints, and almost all of them forward to UserLoginWebService and
 * wrap its result with buildResponse. The /login, /tokenlogin and company-expiration calls take
 * everything they need from the request. The OTP, certificate, password-init, wake-up and
 * certificate-check calls read the user and company ids from the current session. Those calls
 * therefore act on whatever user the session already holds. The /alive, /logout and /captcha
 * endpoints need no input, and /captcha is served by CaptchaGenerator instead of the login
 * service.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.core.component.CaptchaGenerator;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CertForm;
import com.evladex.go.core.domain.model.CertModel;
import com.evladex.go.core.domain.model.CompanyExpirationConfigModel;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.LoginResponse;
import com.evladex.go.core.domain.model.OTPLoginResponse;
import com.evladex.go.core.domain.model.OTPRequest;
import com.evladex.go.core.domain.model.PasswordInitRequest;
import com.evladex.go.core.domain.model.PasswordInitResponse;
import com.evladex.go.core.domain.model.SystemLoginoutConfigModel;
import com.evladex.go.core.service.login.UserLoginWebService;
import com.evladex.go.core.session.SessionContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * An explicit bean name is given, so this bean does not take the default name userLoginController
 * that Spring would derive from the class name.
 */
@Controller("userLoginApiController")
public class UserLoginController extends ApiController {

    private static final Logger logger = LoggerFactory.getLogger(UserLoginController.class);

    @Autowired
    private UserLoginWebService userLoginWebService;

    @Autowired
    private CaptchaGenerator captchaGenerator;

    @Autowired
    private SessionContext sessionContext;

    @ResponseBody
    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public ResponseWrapper<LoginResponse> login(@RequestBody final LoginForm command, final Locale locale, final HttpServletRequest request, final HttpServletResponse response) {
        // The log line is formatted before delegating, so getClientType returning null makes this
        // line throw before login runs. A null company id prints as "null" through %d.
        logger.info(String.format("Login Info >> id:%s, companyId:%d, session:%s, goAgent:%s, local:%s", command.getUsername(), command.getCompanyId(), sessionContext.getSessionId(), command.getClientType().getAgentName(), locale.toString()));
        // Both request and response are passed through, so anything written to them besides the
        // wrapped body is decided by the service.
        return buildResponse(userLoginWebService.login(command, locale, request, response));
    }

    @ResponseBody
    @RequestMapping(value = "/otpLogin", method = RequestMethod.POST)
    public ResponseWrapper<OTPLoginResponse> loginOTP(@RequestBody final OTPRequest userOTP, final HttpServletRequest request) {
        // The user and company come from the session, not from the OTP payload. The argument order
        // is user id, then company id.
        return buildResponse(userLoginWebService.loginWithOTP(getSessionUserId(), getSessionCompanyId(), userOTP, request));
    }

    @ResponseBody
    @RequestMapping(value = "/certLogin", method = RequestMethod.POST)
    public ResponseWrapper<LoginResponse> userCertLogin(@RequestBody final CertForm command, final HttpServletRequest request) {
        // The order here is company id first, then user id, the reverse of loginWithOTP above, so
        // take care when changing either call.
        return buildResponse(userLoginWebService.loginWithCert(getSessionCompanyId(), getSessionUserId(), command, request));
    }

    @ResponseBody
    @RequestMapping(value = "/tokenlogin", method = RequestMethod.POST)
    public ResponseWrapper<LoginResponse> switchLogin(final HttpServletRequest request,
            @RequestParam(value = "token", required = true) final String token, @RequestParam(value = "companyId", required = true) final Long companyId) {
        // Both parameters are required, so Spring rejects a request missing either one before the
        // service is called. This login path reads no session ids.
        return buildResponse(userLoginWebService.loginWithToken(request, token, companyId));
    }

    @ResponseBody
    @RequestMapping(value = "/alive", method = RequestMethod.GET)
    public Response alive() {
        // Does nothing but build the OK response, so a successful call only shows that the
        // endpoint was reached.
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/logout", method = RequestMethod.POST)
    public Response logout() {
        userLoginWebService.logout();
        // A freshly constructed Response is returned instead of buildOkResponse(), so the body is
        // whatever the default constructor sets.
        return new Response();
    }

    @ResponseBody
    @RequestMapping(value = "/passwordInit", method = RequestMethod.POST)
    public ResponseWrapper<PasswordInitResponse> forcePasswordInitAtFirstLogin(@RequestBody final PasswordInitRequest command, final HttpServletRequest request) {
        // The ids come from the session, company first, then user, as in loginWithCert.
        return buildResponse(userLoginWebService.forceInitPassword(getSessionCompanyId(), getSessionUserId(), command, request));
    }

    @ResponseBody
    @RequestMapping(value = "/wakeup", method = RequestMethod.POST)
    public ResponseWrapper<LoginResponse> wakeUp(final HttpServletRequest request) {
        // Same company-then-user order from the session as the password-init call.
        return buildResponse(userLoginWebService.wakeUp(getSessionCompanyId(), getSessionUserId(), request));
    }

    @ResponseBody
    @RequestMapping(value = "/login/config", method = RequestMethod.GET)
    public ResponseWrapper<SystemLoginoutConfigModel> getLogInOutConfigList() {
        return buildResponse(userLoginWebService.getLoginConfigList());
    }

    @ResponseBody
    @RequestMapping(value = "/check/cert", method = RequestMethod.POST)
    public Response checkUserCertInfo(@RequestBody final CertModel model) {

        final boolean isValid = userLoginWebService.checkCertInfo(getSessionUserId(), model);

        // A false result becomes the not-OK response rather than an exception, so callers read
        // validity from the response.
        return isValid ? buildOkResponse() : buildNOkResponse();

    }

    @ResponseBody
    @RequestMapping(value = "/captcha", method = RequestMethod.GET)
    public ResponseWrapper<String> getCaptchaImage() {
        // The image is returned as a Base64 string wrapped like any other result, and this
        // controller keeps none of the captcha data itself.
        return buildResponse(captchaGenerator.getBase64EncodedCaptchaImage());
    }

    @ResponseBody
    @RequestMapping(value = "/login/company/expiration/config", method = RequestMethod.POST)
    public ResponseWrapper<CompanyExpirationConfigModel> getCompanyExpirationConfig(@RequestBody final LoginForm command, final HttpServletRequest request) {
        // Unlike the session-based endpoints, this one reads no session ids and takes the same
        // LoginForm type that /login accepts.
        return buildResponse(userLoginWebService.getCompanyExpirationConfig(command, request));
    }
}
