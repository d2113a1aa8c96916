/*
 * Serves the admin login flow and its related pages. It covers the root redirect by authentication
 * and role, the login or install form, logout with an audit record, a system-admin gate, an
 * unauthorized page, a delayed redirect, password-init and hidden-page forms, token auto-login,
 * and the OTP pages. Most GET handlers fill the Spring Model with the parent's shared defaults
 * through setDefaultInfo, add view-specific maps of localized strings from MessageSourceHelper,
 * then return a view name. Any caller-supplied returnUrl passes through isSameSiteUrl before it
 * becomes a redirect target. tokenLogin writes the login and OTP confirmation flags into
 * SessionContext that later OTP handling depends on.
 */
package com.evladex.go.core.admin.controller.front;

import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.controller.front.LoginFrontController;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.OtpAdminService;
import com.evladex.go.core.service.SystemService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.service.login.AdminLoginService;
import com.evladex.go.core.service.login.AdminLoginWebService;
import com.evladex.go.core.session.SessionContext;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Several helpers used here come from LoginFrontController rather than this class: getSessionUser,
 * getSessionUserId, getContextPath, makeRedirectURL, setDefaultInfo, detectCompany, setVersion,
 * setBrandName and setLoginI18nPropertiesToModel.
 */
@Controller
public class LoginController extends LoginFrontController {

    private static final Logger log = LoggerFactory.getLogger(LoginController.class);
    /**
     * Milliseconds passed to Thread.sleep in accessConfirm before it answers with a redirect.
     */
    private static final int SLEEP_500 = 500;
    /**
     * Prefixing a returned view name with this makes Spring MVC send a redirect instead of
     * rendering a view.
     */
    private static final String REDIRECT = "redirect:";
    /**
     * Compared with configProvider.getBrandName() to choose the login logo and the OTP page logo
     * title; any other brand, including null, gets the default.
     */
    private static final String TMS_BRAND_NAME = "TMS";

    @Autowired AuthenticateManager authenticateManager;
    @Autowired private AdminLoginService loginService;
    @Autowired private AuditManagerForAdmin auditManager;
    @Autowired private UserService userService;
    @Autowired private MessageSourceHelper messageSourceHelper;
    @Autowired private ConfigProvider configProvider;
    @Autowired private SystemService systemService;
    @Autowired private AdminLoginWebService adminLoginWebService;
    @Autowired private SessionContext sessionContext;
    @Autowired private OtpAdminService otpAdminService;

    @RequestMapping(value = { "/" }, method = RequestMethod.GET)
    public RedirectView showRoot(@ModelAttribute LoginForm command) {
        // Which branch runs decides whether the target URL gets the servlet context path
        // prepended.
        RedirectView redirectView = new RedirectView();

        // Unauthenticated visitors go to the context-relative login page, so with context path
        // "/go" the Location is "/go/login".
        if (!authenticateManager.isAuthenticated()) {
            redirectView.setContextRelative(true);
            redirectView.setUrl("/login");
            return redirectView;
        }

        // System admins get a non-context-relative URL. With an empty context path they land on
        // "/admin/company", otherwise on the server root "/", outside this application's path.
        if (loginService.isSystemAdmin(getSessionUserId())) {
            // enter the system admin page
            redirectView.setContextRelative(false);

            if (getContextPath().isEmpty()) {
                redirectView.setUrl("/admin/company");
            } else {
                redirectView.setUrl("/");
            }
        } else {
            // 일반관리자인 경우 관리자페이지로 바로 이동
            redirectView.setContextRelative(true);
            // Context-relative, so with context path "/go" the redirect is "/go/admin/company".
            redirectView.setUrl("/admin/company");
        }

        return redirectView;
    }

    @RequestMapping(value = { "/login" }, method = RequestMethod.GET)
    public String showLoginForm(HttpServletRequest request, Model model, @ModelAttribute LoginForm command) {
        // Always false here; makeRedirectURL decides from scheme, host and URI alone whether the
        // login page must be reached through another URL.
        boolean isSSL = false;
        String scheme = request.getScheme();
        String domainName = request.getServerName();
        String requestURI = request.getRequestURI();

        String redirectURL = makeRedirectURL(isSSL, scheme, domainName, requestURI);
        // A non-null result is returned as the view name, ending the request before any model
        // attributes are built.
        if (redirectURL != null) {
            return redirectURL;
        }

        setDefaultInfo(model, true);
        // The company is chosen from the requested server name, so the same form can show
        // different companies per host.
        model.addAttribute("company", detectCompany(domainName));
        setImagesToModel(model);
        setLocaleInfosToModel(model);
        setVersion(model);
        setBrandName(model);
        setLoginI18nPropertiesToModel(model);

        // symbolic locale setting for JSP
        request.setAttribute("currentLocale", LocaleContextHolder.getLocale().toString());
        // Raw "lang" request parameter; null when the parameter is absent. By contrast,
        // setLocaleInfosToModel stores a shortened form such as "ko" under the model key
        // "currentLocale".
        request.setAttribute("selectedLocale", request.getParameter("lang"));

        // Until the system reports itself installed, every GET to /login shows the install view
        // instead of the login form.
        if (systemService.installed()) return "admin/login";
        else                           return "admin/install";
    }

    @RequestMapping("/logout")
    public String logout(HttpServletRequest request) {
        // The audit runs before loginService.logout(), so it receives the session user and client
        // IP as they are before logout.
        auditManager.auditLogout(getSessionUser(), WebUtil.getClientIp(request));

        loginService.logout();
        return REDIRECT + "/";
    }

    @RequestMapping(value = { "/system/gate" }, method = RequestMethod.GET)
    public String systemGate(@RequestParam Long companyId) {
        SessionUser sessionUser = getSessionUser();

        // No session user means no login yet, so the caller is sent to the login page rather than
        // the unauthorized page.
        if (sessionUser == null) {
            return REDIRECT + "/login";
        }

        Long userId = sessionUser.getId();
        // check system admin
        if (!userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
            return REDIRECT + "/unauthorized";
        }

        // companyId is a bound Long, so only digits and an optional sign can reach this redirect
        // query string.
        return REDIRECT + "/admin/company?companyId=" + companyId;
    }

    @RequestMapping(value = { "/unauthorized" }, method = RequestMethod.GET)
    public String showUnAuthorized(Model model) {
        setDefaultInfo(model, true);
        return "unauthorized";
    }

    // returnUrl 로 redirect 하기 전에 잠시 대기
    @RequestMapping(value = { "/accessConfirm" }, method = RequestMethod.GET)
    public RedirectView accessConfirm(@RequestParam(value = "returnUrl") String returnUrl) {
        try {
            // An interruption is only logged; the method still goes on to build the redirect.
            Thread.sleep(SLEEP_500);
       } catch (InterruptedException e) {
           log.warn("Thread.sleep(..)", e);
       }
        // A rejected returnUrl falls back to the context root. An accepted one is used unchanged
        // and not context-relative, so "/admin/company" is sent without the context path.
        if (!isSameSiteUrl(returnUrl)) {
            return new RedirectView("/", true);
        }
        return new RedirectView(returnUrl, false);
    }

    /**
     * Accepts relative references without an authority, and http or https URLs whose host matches
     * the current request's server name. Empty, unparsable and other-scheme values are rejected.
     */
    private boolean isSameSiteUrl(String url) {
        if (StringUtil.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null) {
                // "/admin/x" has no authority and passes. "//other.host/x" carries an authority
                // despite lacking a scheme and is rejected.
                return uri.getRawAuthority() == null;
            }
            // Rejects schemes such as "javascript:" or "ftp:" outright, comparing
            // case-insensitively.
            if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                return false;
            }
            RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
            // Without a servlet request bound to the current thread there is no server name to
            // compare, and a URI whose host cannot be parsed cannot match.
            if (!(attributes instanceof ServletRequestAttributes) || uri.getHost() == null) {
                return false;
            }
            String serverName = ((ServletRequestAttributes) attributes).getRequest().getServerName();
            return uri.getHost().equalsIgnoreCase(serverName);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    @RequestMapping(value = { "/passwordInit" }, method = RequestMethod.GET)
    public String showPasswordInitAtFirstLogin(Model model) {

        setDefaultInfo(model, true);
        setPasswordInitI18n(model);

        // Both action URLs have no leading slash, so they are relative paths handed to the view.
        model.addAttribute("actionUrl", "ad/api/passwordInit");
        model.addAttribute("notChangeActionUrl", "ad/api/notchange/password");

        return "admin/passwordInit";
    }

    @RequestMapping(value = { "/hiddenPageLogin" }, method = RequestMethod.GET)
    public String showHiddenPageLogin(Model model) {

        setDefaultInfo(model, true);
        setHiddenPageLoginI18n(model);

        // Relative path, like the action URLs of the password-init page.
        model.addAttribute("actionUrl", "ad/api/hiddenPageLogin");

        return "admin/hiddenPageLogin";
    }

    /**
     * 토큰으로 자동 로그인한 뒤 returnUrl 로 이동한다.
     * otp 기능이 켜져 있고 화이트리스트에 없는 관리자는 otp 로그인 페이지로 보낸다.
     */
    @RequestMapping(value = { "/autologin" }, method = RequestMethod.GET)
    public RedirectView tokenLogin(HttpServletRequest request, @RequestParam("token") String token,
                @RequestParam("companyId") Long companyId, @RequestParam(value = "returnUrl", required=false) String returnUrl) {
        // Context-relative, so a same-site path like "/admin/company" becomes "/go/admin/company"
        // under context "/go". RedirectView prefixes only URLs that start with "/", leaving
        // accepted absolute http(s) URLs as they are.
        RedirectView redirectView = new RedirectView();

        redirectView.setUrl(returnUrl); // 로그인하고 리턴해줄 주소
        redirectView.setContextRelative(true);

        // returnUrl 이 없으면 default 주소를 준다.
        if (!isSameSiteUrl(returnUrl)) {
            redirectView.setUrl("/");
        }

        // An already authenticated caller skips the token login, the OTP check and the audit, and
        // is simply redirected.
        if (!authenticateManager.isAuthenticated()) {
            adminLoginWebService.autoLoginByToken(companyId, token, request); // 로그인
            // Both flags are set to confirmed first; only the non-whitelisted OTP branch below
            // clears the OTP flag again.
            sessionContext.setLoginConfirmed(true);
            sessionContext.setOtpInAdminConfirmed(true);
            // Read after autoLoginByToken, since the ID checks below depend on the user that call
            // placed in the session.
            SessionUser sessUser = sessionContext.getSessionUser();
            // otp 기능이 켜져 있으면서 화이트 리스트에 속하지 않을 경우, otp 로그인으로 이동
            if (otpAdminService.isServiceOn(companyId)) {
                if (!otpAdminService.isAdminUserInWhitelist(sessUser.getId())) {
                    sessionContext.setOtpInAdminConfirmed(false);
                    // Replaces returnUrl, so a user who needs OTP is always sent to the
                    // context-relative OTP page first.
                    redirectView.setUrl("/otpLogin");
                }
            }
            // 시스템 관리자가 아닌 관리자가 로그인한 경우 로그인 감사 기록
            if (!loginService.isSystemAdmin(sessUser.getId()) && systemService.installed()) {
                auditManager.auditLogin(sessUser, WebUtil.getClientIp(request));
            }
        }

        return redirectView;
    }

    @RequestMapping(value = { "/otpLogin" }, method = RequestMethod.GET)
    public String showOTPInAdminInitAtFirstLogin(Model model) {
        setDefaultInfo(model, true);
        setImagesToModel(model);
        setLocaleInfosToModel(model);
        setOtpInAdminI18n(model);
        setOtpInAdminImagesToModel(model);

        return "admin/otpLogin";
    }

    @RequestMapping(value = { "/otpLogin/reset" }, method = RequestMethod.GET)
    public String showOTPReset(@RequestParam("encryptedQuery") String encryptedQuery,
                               Model model) {
        // The encrypted query is put into the model unchanged; doOtpResetWithModel interprets it
        // and adds its own attributes.
        model.addAttribute("encryptedQuery", encryptedQuery);
        otpAdminService.doOtpResetWithModel(encryptedQuery, model);
        return "admin/otpReset";
    }

    private void setLocaleInfosToModel(Model model) {
        String selectedLocale = LocaleContextHolder.getLocale().toString();
        // Only Korean, Japanese and English locales are cut to their two-letter language, matching
        // the bare "ko", "en" and "ja" keys below. "ko_KR" becomes "ko", while "zh_CN" stays whole
        // to match the Chinese keys.
        if (selectedLocale.length() > 2 && (selectedLocale.startsWith("ko") || selectedLocale.startsWith("ja") || selectedLocale.startsWith("en"))) {
            selectedLocale = selectedLocale.substring(0, 2);
        }

        // LinkedHashMap keeps insertion order, so the view lists languages in this fixed order.
        Map<String, String> availableLocales = new LinkedHashMap<>();
        availableLocales.put(Locale.KOREAN.toString(), "한국어");
        availableLocales.put(Locale.ENGLISH.toString(), "English");
        availableLocales.put(Locale.JAPANESE.toString(), "日本語");
        availableLocales.put(Locale.SIMPLIFIED_CHINESE.toString(), "簡体中文");
        availableLocales.put(Locale.TRADITIONAL_CHINESE.toString(), "繁体中文");
        availableLocales.put(new Locale("vi").toString(), "tiếng Việt");

        model.addAttribute("currentLocale", selectedLocale);
        model.addAttribute("availableLanguages", availableLocales);
    }

    private void setPasswordInitI18n(Model model) {
        // Keys are the names the view reads; values are message lookups by code. The LinkedHashMap
        // keeps the order in which they are added.
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("head_title", messageSourceHelper.getMessage("login.title"));

        langs.put("title", messageSourceHelper.getMessage("pwInit.title"));
        langs.put("desc", messageSourceHelper.getMessage("pwInit.desc.admin"));

        langs.put("new_password", messageSourceHelper.getMessage("pwInit.label.new_password"));
        langs.put("confirm_password", messageSourceHelper.getMessage("pwInit.label.confirm_password"));
        langs.put("submit", messageSourceHelper.getMessage("pwInit.label.submit_button"));
        langs.put("not_change_password", messageSourceHelper.getMessage("pwinit.label.not.change.password"));

        langs.put("valid_password", messageSourceHelper.getMessage("pwInit.message.valid_passowrd"));
        langs.put("invalid_password", messageSourceHelper.getMessage("pwInit.message.invalid_password"));
        langs.put("password_not_matching", messageSourceHelper.getMessage("pwInit.message.not_matching"));
        langs.put("no_password", messageSourceHelper.getMessage("invalid.password"));

        model.addAttribute("lang", langs);
    }

    private void setHiddenPageLoginI18n(Model model) {
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("head_title", messageSourceHelper.getMessage("login.title"));

        langs.put("title", messageSourceHelper.getMessage("hiddenLogin.title"));

        langs.put("password", messageSourceHelper.getMessage("login.label.password"));

        // The confirm and cancel labels reuse the shared common button messages, not page-specific
        // ones.
        langs.put("confirm_password", messageSourceHelper.getMessage("common.button.confirm"));
        langs.put("cancel_password", messageSourceHelper.getMessage("common.button.cancel"));

        langs.put("password_not_matching", messageSourceHelper.getMessage("hiddenLogin.message.invalid_password"));

        model.addAttribute("lang", langs);
    }

    private void setImagesToModel(Model model) {
        // The constant is on the left of equals, so a null brand name falls through to the default
        // logo instead of throwing.
        if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
            model.addAttribute("middleImage", ContextPathHolder.buildContextPath("resources/images/logo_tms_admin_login.png"));
        } else {
            // ContextPathHolder.buildContextPath puts the application's context path in front of
            // the resource path, so the image resolves under the deployed path.
            model.addAttribute("middleImage", ContextPathHolder.buildContextPath("resources/images/logo_do_admin_login.png"));
        }
    }

    /**
     * otp 화면 국제화 메시지
     */
    private void setOtpInAdminI18n(Model model) {
        // Every label the OTP view needs is loaded eagerly on each request, whichever OTP step the
        // page shows.
        Map<String, String> langs = new LinkedHashMap<>();
        langs.put("registration_tip", messageSourceHelper.getMessage("otp.auth.registration.tip"));
        langs.put("daouoffice_otp_auth", messageSourceHelper.getMessage("otp.auth.daouoffice.otp.auth"));
        langs.put("enter_otp_authcode", messageSourceHelper.getMessage("otp.auth.enter.otp.authcode"));
        langs.put("registration", messageSourceHelper.getMessage("otp.auth.registration"));
        langs.put("registration_description", messageSourceHelper.getMessage("otp.auth.registration.description"));
        langs.put("confirmation_mail_sent", messageSourceHelper.getMessage("otp.auth.confirmation.mail.sent"));
        langs.put("mail_verification_code", messageSourceHelper.getMessage("otp.auth.mail.verification.code"));
        langs.put("creation_date", messageSourceHelper.getMessage("otp.auth.creation.date"));
        langs.put("verification_completed", messageSourceHelper.getMessage("otp.auth.verification.completed"));
        langs.put("registration_success_description", messageSourceHelper.getMessage("otp.auth.registration.success.description"));
        langs.put("mobile_otp", messageSourceHelper.getMessage("otp.auth.mobile.otp"));
        langs.put("mail_otp", messageSourceHelper.getMessage("otp.auth.mail.otp"));
        langs.put("mobile_otp_description", messageSourceHelper.getMessage("otp.auth.mobile.otp.description"));
        langs.put("mail_otp_description", messageSourceHelper.getMessage("otp.auth.mail.otp.description"));
        langs.put("registration_complete", messageSourceHelper.getMessage("otp.auth.registration.complete"));
        langs.put("app_download_description", messageSourceHelper.getMessage("otp.auth.app.download.description"));
        langs.put("send_link", messageSourceHelper.getMessage("otp.auth.send.link"));
        langs.put("click_send_link", messageSourceHelper.getMessage("otp.auth.click.send.link"));
        langs.put("device_registration", messageSourceHelper.getMessage("otp.auth.device.registration"));
        langs.put("device_registration_description", messageSourceHelper.getMessage("otp.auth.device.registration.description"));
        langs.put("success", messageSourceHelper.getMessage("otp.auth.success"));
        langs.put("fail", messageSourceHelper.getMessage("otp.auth.fail"));
        langs.put("goto_admin_page", messageSourceHelper.getMessage("otp.auth.goto.admin.page"));
        langs.put("daouoffice_authcode", messageSourceHelper.getMessage("otp.auth.daouoffice.authcode"));
        langs.put("daouoffice", messageSourceHelper.getMessage("otp.auth.daouoffice"));
        langs.put("issue_date", messageSourceHelper.getMessage("otp.auth.Issue.date"));

        langs.put("daouoffice_authcode_1", messageSourceHelper.getMessage("otp.auth.daouoffice.authcode.1"));
        langs.put("daouoffice_authcode_2", messageSourceHelper.getMessage("otp.auth.daouoffice.authcode.2"));
        langs.put("daouoffice_authcode_3", messageSourceHelper.getMessage("otp.auth.daouoffice.authcode.3"));
        langs.put("app_install_link", messageSourceHelper.getMessage("otp.auth.app.install.link"));
        langs.put("app_ios", messageSourceHelper.getMessage("otp.auth.app.ios"));
        langs.put("app_android", messageSourceHelper.getMessage("otp.auth.app.android"));
        langs.put("app_install_todo", messageSourceHelper.getMessage("otp.auth.app.install.todo"));
        langs.put("invalid_authcode", messageSourceHelper.getMessage("otp.auth.invalid.authcode"));

        langs.put("daouoffice_otp_reset", messageSourceHelper.getMessage("otp.auth.daouoffice.otp.reset"));
        langs.put("enter_otp_in_app", messageSourceHelper.getMessage("otp.auth.enter.otp.in.app"));
        langs.put("enter_otp_in_app_description_1", messageSourceHelper.getMessage("otp.auth.enter.otp.in.app.description.1"));
        langs.put("enter_otp_in_app_description_2", messageSourceHelper.getMessage("otp.auth.enter.otp.in.app.description.2"));
        langs.put("reset_description", messageSourceHelper.getMessage("otp.auth.reset.description"));
        langs.put("mobile_reset", messageSourceHelper.getMessage("otp.auth.mobile.reset"));
        langs.put("send_mail", messageSourceHelper.getMessage("otp.auth.send.mail"));
        langs.put("link_sent", messageSourceHelper.getMessage("otp.auth.link.sent"));
        langs.put("reset_alert", messageSourceHelper.getMessage("otp.auth.reset.alert"));

        langs.put("forget_help_1", messageSourceHelper.getMessage("otp.auth.forget.help.1"));
        langs.put("forget_help_2", messageSourceHelper.getMessage("otp.auth.forget.help.2"));
        langs.put("forget_help_3", messageSourceHelper.getMessage("otp.auth.forget.help.3"));

        langs.put("reset_link_received_title", messageSourceHelper.getMessage("otp.auth.reset.link.received.title"));
        langs.put("do_auth_reset", messageSourceHelper.getMessage("otp.auth.do.auth.reset"));
        langs.put("reset_link_received", messageSourceHelper.getMessage("otp.auth.reset.link.received"));
        langs.put("reset_link_received_description", messageSourceHelper.getMessage("otp.auth.reset.link.received.description"));
        langs.put("reset", messageSourceHelper.getMessage("otp.auth.reset"));
        langs.put("reset_complete", messageSourceHelper.getMessage("otp.auth.reset.complete"));
        langs.put("reset_complete_already", messageSourceHelper.getMessage("otp.auth.reset.complete.already"));

        langs.put("registration_after_login", messageSourceHelper.getMessage("otp.auth.registration.after.login"));
        langs.put("external_mail", messageSourceHelper.getMessage("otp.auth.external.mail"));

        langs.put("delete_otp_device", messageSourceHelper.getMessage("otp.auth.delete.otp.device"));
        langs.put("delete_otp_device_description", messageSourceHelper.getMessage("otp.auth.delete.otp.device.description"));
        langs.put("admin_otp", messageSourceHelper.getMessage("otp.auth.admin.otp"));
        langs.put("used", messageSourceHelper.getMessage("otp.auth.used"));
        langs.put("otp_type", messageSourceHelper.getMessage("otp.auth.otp.type"));
        langs.put("os_type", messageSourceHelper.getMessage("otp.auth.os.type"));
        langs.put("model_name", messageSourceHelper.getMessage("otp.auth.model.name"));
        langs.put("device_id", messageSourceHelper.getMessage("otp.auth.device.id"));
        langs.put("management", messageSourceHelper.getMessage("otp.auth.management"));
        langs.put("delete_device", messageSourceHelper.getMessage("otp.auth.delete.device"));
        langs.put("email_address", messageSourceHelper.getMessage("otp.auth.email.address"));
        langs.put("otp_registration_date", messageSourceHelper.getMessage("otp.auth.otp.registration.date"));

        langs.put("mail_reset", messageSourceHelper.getMessage("otp.auth.mail.reset"));
        langs.put("mail_otp_reset", messageSourceHelper.getMessage("otp.auth.mail.otp.reset"));
        langs.put("mail_otp_reset_description", messageSourceHelper.getMessage("otp.auth.mail.otp.reset.description"));
        // This entry draws on the externalemail message group rather than the otp.auth group used
        // by most entries.
        langs.put("mail_auth_confirm", messageSourceHelper.getMessage("externalemail.mail.auth.confirm"));
        langs.put("do_auth", messageSourceHelper.getMessage("otp.auth.do.auth"));
        langs.put("invalid_mail_addr", messageSourceHelper.getMessage("otp.auth.invalid.mail.addr"));

        langs.put("already_exist_subscriber", messageSourceHelper.getMessage("already.exist.subscriber"));

        //인증메일 재전송
        langs.put("resend_mail", messageSourceHelper.getMessage("otp.auth.resend.mail"));
        langs.put("resend_mail_complete", messageSourceHelper.getMessage("otp.auth.resend.mail.complete"));

        //동시로그인 시, alert 처리
        langs.put("unauthenticated_concurrent", messageSourceHelper.getMessage("common.unauthenticated"));

        //만료 label 다국어 처리
        langs.put("notice_status_expired", messageSourceHelper.getMessage("notice.status.expired"));
        langs.put("send_appdown_mail_complete", messageSourceHelper.getMessage("otp.auth.send.appdown.mail.complete"));
        langs.put("init_device_fail", messageSourceHelper.getMessage("otp.auth.init.device.fail"));
        langs.put("init_device_ongoing", messageSourceHelper.getMessage("otp.auth.init.device.ongoing"));
        langs.put("sync_code_fail", messageSourceHelper.getMessage("otp.auth.sync.code.fail"));
        langs.put("send_otp_via_mail", messageSourceHelper.getMessage("otp.auth.send.otp.via.mail"));
        langs.put("reset_tip", messageSourceHelper.getMessage("otp.auth.reset.tip"));

        langs.put("not_mobile_user_alert", messageSourceHelper.getMessage("otp.auth.not.mobile.user.alert"));
        // Generic labels come from the common button messages shared with other pages.
        langs.put("confirm", messageSourceHelper.getMessage("common.button.confirm"));
        langs.put("close", messageSourceHelper.getMessage("common.button.close"));

        langs.put("android_qr_code", messageSourceHelper.getMessage("android.qr.code"));
        langs.put("ios_qr_code", messageSourceHelper.getMessage("ios.qr.code"));

        langs.put("next", messageSourceHelper.getMessage("login.message.next"));
        langs.put("previous", messageSourceHelper.getMessage("login.message.previous"));
        langs.put("loginLanguage", messageSourceHelper.getMessage("login.option.language"));
        // Same brand test as setImagesToModel, so the logo image and its title always change
        // together.
        if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
            langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.tms"));
        } else {
            langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.daouoffice"));
        }

        model.addAttribute("lang", langs);
    }

    private void setOtpInAdminImagesToModel(Model model) {
        // Both QR code images are built through ContextPathHolder so their paths include the
        // application's context path.
        model.addAttribute("androidQrCodeImage", ContextPathHolder.buildContextPath("resources/images/admin/img_qr01.png"));
        model.addAttribute("iosQrCodeImage", ContextPathHolder.buildContextPath("resources/images/admin/img_qr02.png"));
    }
}
