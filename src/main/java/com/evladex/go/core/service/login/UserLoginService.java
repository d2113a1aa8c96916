/*
 * Runs password sign-in, password-free sign-on and sign-out against Shiro and the session. A
 * password sign-in resolves the company and loads the account through findLoginUser, which refuses
 * locked accounts and, once failures exist, a wrong captcha. It then asks Shiro to authenticate.
 * On failure, countFailure raises the failure count and records history; on success the count is
 * cleared and fillSession copies the user, roles, IP and locale into SessionContext and registers
 * the session id. The fail limit and feature switches are read from ConfigProvider on each call.
 */
package com.evladex.go.core.service.login;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.component.CaptchaGenerator;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.LoginResponse;
import com.evladex.go.core.domain.model.PasswordInitRequest;
import com.evladex.go.core.domain.model.SystemLoginoutConfigModel;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.exception.LoginLockedException;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.AuthenticatedSessionManager;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.session.SessionLocaleResolver;
import com.evladex.go.core.shiro.CompanyUsernamePasswordToken;

/**
 * Signs users in and out: checks the password through Shiro, counts failures up to the lock, and
 * fills the session.
 */
@Service
public class UserLoginService {

	/**
	 * Used when login_fail_limit is missing or not an integer.
	 */
	static final int DEFAULT_LOGIN_FAIL_LIMIT = 5;

	@Autowired
	private AuthenticateManager authManager;

	@Autowired
	private AuthenticatedSessionManager authenticatedSessionManager;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private SessionLocaleResolver sessionLocaleResolver;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyService companyService;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private LoginHistoryManager loginHistoryManager;

	@Autowired
	private CaptchaGenerator captchaGenerator;

	@Autowired
	private UserPasswordInquiryService passwordInquiryService;

	private final DefaultPasswordService passwordService = new DefaultPasswordService();

	/**
	 * The captcha counts as on only for the text on, in any letter case; the fail limit goes
	 * through getLoginFailLimit, so a bad setting yields 5.
	 */
	public SystemLoginoutConfigModel getLoginConfig() {
		return new SystemLoginoutConfigModel("on".equalsIgnoreCase(configProvider.getServiceConfig("login_captcha")),
				getLoginFailLimit(), configProvider.isPasswordSearchFeatureOn(), configProvider.getServiceConfig("logout_url"));
	}

	int getLoginFailLimit() {
		try {
			// Integer.parseInt throws NumberFormatException for null as well as for text such as
			// abc, so an unset key also falls back to the default.
			return Integer.parseInt(configProvider.getServiceConfig("login_fail_limit"));
		} catch (NumberFormatException e) {
			return DEFAULT_LOGIN_FAIL_LIMIT;
		}
	}

	/**
	 * The company the form names, else the one the request's host name serves, else the only one.
	 */
	public Long resolveCompanyId(LoginForm form, HttpServletRequest request) {
		if (form.getCompanyId() != null) {
			return form.getCompanyId();
		}
		// Finds companies whose site URL matches the request's host name; an empty match widens
		// the search to every company.
		java.util.List<Company> companies = companyService.getCompaniesBySiteUrl(request.getServerName());
		if (companies.isEmpty()) {
			companies = companyService.getAllCompanies();
		}
		// Zero or several candidates leave the company ambiguous; for example, two companies and
		// no host match means the request is refused rather than one being picked.
		if (companies.size() != 1) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		return companies.get(0).getId();
	}

	/**
	 * Checks the password and fills the session. A wrong password counts towards the lock and
	 * leaves the subject signed out.
	 */
	@Transactional(noRollbackFor = {UnauthenticatedException.class, LoginLockedException.class})
	public User login(LoginForm form, Locale locale, HttpServletRequest request, SiteType siteType) {
		Long companyId = resolveCompanyId(form, request);
		// Validates the form and loads the account before Shiro is called, so a locked account or
		// a wrong captcha is refused without a password check or a new failure count.
		User user = findLoginUser(form, companyId, request, siteType);
		try {
			authManager.doLogin(new CompanyUsernamePasswordToken(form.getUsername(), form.getPassword(), companyId));
		} catch (AuthenticationException e) {
			// countFailure returns the exception rather than throwing it. Because
			// UnauthenticatedException is listed in noRollbackFor, the raised failure count and
			// the history row commit even though the call fails.
			throw countFailure(form, companyId, user, request, siteType);
		}
		// A success resets the count to zero, saving only when there was something to reset; for
		// example, two earlier failures become 0, so the captcha and lock checks stop applying.
		if (user != null && user.getLoginFailCount() > 0) {
			user.setLoginFailCount(0);
			userService.save(user);
		}
		fillSession(user, locale, request);
		return user;
	}

	/**
	 * Signs a user in whom a checked sign-in token or single sign-on vouches for, without a
	 * password.
	 */
	public void signOn(User user, HttpServletRequest request) {
		// No lock check, captcha or failure counting happens on this path, unlike login.
		authManager.doLogin(CompanyUsernamePasswordToken.trusted(user.getLoginId(), user.getCompanyId()));
		fillSession(user, request.getLocale(), request);
	}

	private void fillSession(User user, Locale locale, HttpServletRequest request) {
		sessionContext.setSessionUser(user);
		// Both admin flags are set on every sign-in, so a role removed since the last sign-in is
		// cleared rather than kept from an earlier session user.
		sessionContext.setSystemAdmin(user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN));
		sessionContext.setSiteAdmin(user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN));
		sessionContext.setSleepingUser(user.isSleeping());
		sessionContext.setLoginIp(WebUtil.getClientIp(request));
		// The user's stored locale wins over the passed one; parseLocaleString turns a value such
		// as ko_KR into a Locale, and only an empty stored value falls back to the passed locale.
		sessionLocaleResolver.setSessionLocale(StringUtil.isEmpty(user.getLocale()) ? locale : org.springframework.util.StringUtils.parseLocaleString(user.getLocale()));
		Serializable sessionId = sessionContext.getSessionId();
		// With concurrent_session_restrict set to on, AuthenticatedSessionManager marks every
		// other session of this user as restricted; otherwise the id is only recorded against the
		// user.
		authenticatedSessionManager.addSessionId(sessionId, user.getId(), "on".equalsIgnoreCase(configProvider.getServiceConfig("concurrent_session_restrict")));
	}

	/**
	 * Checks the login id and password as login does (failures count towards the lock), without
	 * opening a session.
	 */
	@Transactional(noRollbackFor = {UnauthenticatedException.class, LoginLockedException.class})
	public User tryLogin(LoginForm form, HttpServletRequest request) {
		Long companyId = resolveCompanyId(form, request);
		User user = findLoginUser(form, companyId, request, SiteType.USER);
		// Checks the hash locally instead of through Shiro. An unknown, inactive or password-less
		// account and a mismatched password each lead to countFailure, so repeated tryLogin calls
		// raise the count and reach the lock just as login does.
		if (user == null || user.isNotActiveUser() || user.getPassword() == null || !passwordService.passwordsMatch(form.getPassword(), user.getPassword())) {
			throw countFailure(form, companyId, user, request, SiteType.USER);
		}
		return user;
	}

	/**
	 * The account a sign-in names, refused while it is locked, or while it needs the captcha
	 * drawn for this session (with the captcha on, after a failure).
	 */
	private User findLoginUser(LoginForm form, Long companyId, HttpServletRequest request, SiteType siteType) {
		// Both fields are required before any lookup, so an empty form is refused without history
		// or counting.
		if (StringUtil.isEmpty(form.getUsername()) || StringUtil.isEmpty(form.getPassword())) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		User user = userService.getByLoginId(form.getUsername(), companyId);
		// With the default limit of 5, an account at 5 or more failures is refused here even with
		// the right password; the attempt is recorded, but the count is not raised further.
		if (user != null && user.getLoginFailCount() >= getLoginFailLimit()) {
			loginHistoryManager.addFailHistory(request, companyId, form.getUsername(), user, siteType);
			throw new LoginLockedException(ExceptionMessageKey.LOCKED);
		}
		// The captcha is demanded only for a known account with at least one failure while
		// login_captcha is on, so an unknown login id never meets it; a wrong captcha is refused
		// without counting a failure.
		if (user != null && user.getLoginFailCount() > 0 && getLoginConfig().isUseCaptcha() && !captchaGenerator.matches(form.getCaptcha())) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		return user;
	}

	private UnauthenticatedException countFailure(LoginForm form, Long companyId, User user, HttpServletRequest request, SiteType siteType) {
		if (user != null) {
			// Only a known account is counted; attempts on unknown login ids appear only in the
			// history.
			user.setLoginFailCount(user.getLoginFailCount() + 1);
			userService.save(user);
		}
		loginHistoryManager.addFailHistory(request, companyId, form.getUsername(), user, siteType);
		return new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
	}

	/**
	 * Sets a user's first password (not saved yet): it must be confirmed, meet the company's
	 * minimum length and differ from the current one.
	 */
	public void initPassword(User user, Long companyId, PasswordInitRequest command) {
		String newPassword = command.getNewPassword();
		// Refused when the new password is missing, the confirmation differs, it is shorter than
		// the company's minimum (for example 7 characters against a minimum of 8), or the current
		// hash already matches it.
		if (newPassword == null || !newPassword.equals(command.getNewPasswordConfirm())
				|| newPassword.length() < passwordInquiryService.getMinLength(companyId)
				|| passwordService.passwordsMatch(newPassword, user.getPassword())) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Only the object is changed; the caller saves it, as forceInitPassword does.
		user.setPassword(passwordService.encryptPassword(newPassword));
		user.setPasswordInitRequired(false);
		user.setPasswordChangedAt(new Date());
	}

	public LoginResponse toResponse(User user) {
		LoginResponse response = new LoginResponse();
		response.setId(user.getId());
		response.setName(user.getName());
		response.setEmail(user.getEmail());
		response.setCompanyId(user.getCompanyId());
		response.setLocale(user.getLocale());
		response.setSleepingUser(user.isSleeping());
		// The admin flags come from the session rather than the user, so the response reflects
		// what fillSession wrote and is meant to be built after it.
		response.setSiteAdmin(sessionContext.isSiteAdmin());
		response.setSystemAdmin(sessionContext.isSystemAdmin());
		return response;
	}

	public void logout() {
		// The session id is read and unregistered before doLogout, while the current session can
		// still supply it.
		authenticatedSessionManager.removeSessionId(sessionContext.getSessionId());
		authManager.doLogout();
	}
}
