/*
 * Signs admins in to the admin side in three ways: by password, by e-mail or by token. Each one
 * sits on top of the user-side sign-in in UserLoginService or UserLoginWebService. Each then marks
 * the session confirmed and records whether the admin's OTP step is still due. The password
 * sign-in also stamps the domain admin's last sign-in, sets the admin page base and session
 * timeout, writes the sign-in history and tells the client where to go next. The remaining methods
 * settle a required password change and check the hidden page password.
 */
package com.evladex.go.core.service.login;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.core.component.AdminUserManager;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AdminUser;
import com.evladex.go.core.domain.DomainAdmin;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ConfirmAndRedirectRequest;
import com.evladex.go.core.domain.model.ConfirmAndRedirectResponse;
import com.evladex.go.core.domain.model.LoginForm;
import com.evladex.go.core.domain.model.LoginResponse;
import com.evladex.go.core.domain.model.PasswordInitRequest;
import com.evladex.go.core.domain.model.PasswordInitResponse;
import com.evladex.go.core.domain.model.SystemLoginoutConfigModel;
import com.evladex.go.core.domain.type.SiteType;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.OtpAdminService;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.mail.domain.MailAdmin;

/**
 * The admin side's sign-in: only system and site admins get in; the admin's OTP, page and session
 * timeout are set up in the session.
 */
@Service
public class AdminLoginWebService {

	/**
	 * 1440 minutes is one day. It is used when the admin has no mail admin setting, or one whose
	 * timeout is null or 0.
	 */
	public static final int DEFAULT_ADMIN_SESSION_MINUTES = 1440;

	@Autowired
	private UserLoginService userLoginService;

	@Autowired
	private UserLoginWebService userLoginWebService;

	@Autowired
	private UserService userService;

	@Autowired
	private AdminUserManager adminUserManager;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private LoginHistoryManager loginHistoryManager;

	@Autowired
	private UserPasswordInquiryService passwordService;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private OtpAdminService otpAdminService;

	/**
	 * Matches plain passwords against stored Shiro-format hashes, both for keepInitPassword and
	 * for the hidden page password.
	 */
	private final DefaultPasswordService passwordEncoder = new DefaultPasswordService();

	public LoginResponse login(LoginForm form, Locale locale, HttpServletRequest request) {
		User user = userLoginService.login(form, locale, request, SiteType.ADMIN);
		// The role check reads the session that the user-side login has just set up. A user who is
		// neither a system nor a site admin is signed out again before the refusal.
		if (!sessionContext.isSystemAdmin() && !sessionContext.isSiteAdmin()) {
			userLoginService.logout();
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// An admin without an AdminUser record, or without its domain or mail part, still gets in,
		// only without a page base or a custom timeout.
		AdminUser adminUser = adminUserManager.getAdminUser(user).orElse(null);
		DomainAdmin domainAdmin = adminUser == null ? null : adminUser.getDomainAdmin();
		MailAdmin mailAdmin = adminUser == null ? null : adminUser.getMailAdmin();
		if (domainAdmin != null) {
			domainAdmin.setLastLoginedAt(new org.joda.time.DateTime());
			adminUserManager.saveDomainAdmin(domainAdmin);
			sessionContext.setAdminPageBase(domainAdmin.getPageBase());
		}
		// For example, a mail admin timeout of 30 gives a 30-minute session, while null or 0 falls
		// back to the default.
		int minutes = mailAdmin != null && mailAdmin.getAdmTimeout() != null && mailAdmin.getAdmTimeout() != 0
				? mailAdmin.getAdmTimeout() : DEFAULT_ADMIN_SESSION_MINUTES;
		sessionContext.setSessionExpireTime(minutes);
		// When no OTP is needed, the session counts as OTP-confirmed at once. Otherwise the
		// response below tells the client that OTP is required.
		sessionContext.setOtpInAdminConfirmed(needsNoOtp(user.getCompanyId(), user.getId()));
		sessionContext.setLoginConfirmed(true);
		userService.updateLoginInfo(user.getId());
		loginHistoryManager.addSuccessHistory(request, user, (String) sessionContext.getSessionId(), SiteType.ADMIN);
		LoginResponse response = userLoginService.toResponse(user);
		response.setPasswordInitRequired(passwordService.checkPasswordInitRequired(user.getId(), user.getCompanyId()));
		response.setOtpRequired(!sessionContext.isOtpInAdminConfirmed());
		// A required password change sends the admin to the password page instead of the admin
		// home.
		response.setRedirectUrl(response.isPasswordInitRequired() ? ContextPathHolder.buildContextPath("/admin/passwordInit") : ContextPathHolder.buildContextPath("/admin"));
		return response;
	}

	/**
	 * Signs in, without a password, the admin whose e-mail a checked OAuth claim names.
	 *
	 * @throws UnauthorizedException for a user who is neither a system nor a site admin
	 */
	public void autoLoginByEmail(String email, HttpServletRequest request) {
		User user = userService.getByEmail(email);
		// Unlike login, the roles are checked on the user before any session is made, and a user
		// who is not active is refused too.
		if (user == null || user.isNotActiveUser()
				|| !(user.hasRole(Constants.ROLE_NAME_SYSTEM_ADMIN) || user.hasRole(Constants.ROLE_NAME_DOMAIN_ADMIN))) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		userLoginService.signOn(user, request);
		sessionContext.setOtpInAdminConfirmed(needsNoOtp(user.getCompanyId(), user.getId()));
		sessionContext.setLoginConfirmed(true);
	}

	/**
	 * Signs in by a checked sign-in token (as the user side's token sign-in), only a system or
	 * site admin.
	 */
	public void autoLoginByToken(Long companyId, String token, HttpServletRequest request) {
		userLoginWebService.loginWithToken(request, token, companyId);
		if (!sessionContext.isSystemAdmin() && !sessionContext.isSiteAdmin()) {
			userLoginService.logout();
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		// The OTP setting is read for the company passed in, together with the id of the user now
		// in the session.
		sessionContext.setOtpInAdminConfirmed(needsNoOtp(companyId, sessionContext.getSessionUserId()));
		sessionContext.setLoginConfirmed(true);
	}

	/** Without admin OTP, or with his OTP turned off by a system admin, an admin needs no second step. */
	private boolean needsNoOtp(Long companyId, Long userId) {
		// For example, with admin OTP on and the admin not on the whitelist, this returns false,
		// and the OTP step stays due.
		return !otpAdminService.isServiceOn(companyId) || otpAdminService.isAdminUserInWhitelist(userId);
	}

	public SystemLoginoutConfigModel getLoginConfigList() {
		return userLoginService.getLoginConfig();
	}

	@Transactional
	public PasswordInitResponse forceInitPassword(PasswordInitRequest command) {
		User user = userService.get(sessionContext.getSessionUserId());
		userLoginService.initPassword(user, user.getCompanyId(), command);
		userService.save(user);
		return new PasswordInitResponse(true, ContextPathHolder.buildContextPath("/admin"));
	}

	/**
	 * Keeps the current password: the admin confirms it and is not asked again.
	 */
	@Transactional
	public PasswordInitResponse keepInitPassword(PasswordInitRequest command) {
		User user = userService.get(sessionContext.getSessionUserId());
		// A missing current password, or one that does not match the stored hash, is refused, and
		// the flag stays set.
		if (command.getCurrentPassword() == null || !passwordEncoder.passwordsMatch(command.getCurrentPassword(), user.getPassword())) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		// Clearing passwordInitRequired and saving the user records that the admin chose to keep
		// his password.
		user.setPasswordInitRequired(false);
		userService.save(user);
		return new PasswordInitResponse(true, ContextPathHolder.buildContextPath("/admin"));
	}

	/**
	 * The hidden pages ask for the system's hidden page password (stored hashed).
	 */
	public ConfirmAndRedirectResponse certifyAdminHiddenPassword(Long companyId, Long userId, ConfirmAndRedirectRequest command) {
		String hash = configProvider.getServiceConfig("hidden_page_password");
		// With no hidden page password configured, every attempt is refused.
		if (hash == null || command.getPassword() == null || !passwordEncoder.passwordsMatch(command.getPassword(), hash)) {
			throw new UnauthenticatedException(ExceptionMessageKey.UNAUTHENTICATED);
		}
		// Without a return URL the admin goes to the system extension page; a given return URL is
		// passed back unchanged.
		return new ConfirmAndRedirectResponse(command.getReturnUrl() == null ? ContextPathHolder.buildContextPath("/admin/system/extension") : command.getReturnUrl());
	}
}
