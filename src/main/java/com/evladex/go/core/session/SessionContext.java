/*
 * Reads and writes the signed-in user's data for the current Shiro session through UserSession.
 * User details, admin flags and the Shiro locale live in one SharedAttributes object that is read,
 * changed and written back whole. The pass and step flags, admin page base and login IP are stored
 * as separate session values. Readers check for an existing session first and never create one,
 * returning null, false or defaults when there is none; the setters make no such check.
 */
package com.evladex.go.core.session;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.TimeZoneModel;
import com.evladex.go.session.SharedAttributes;
import com.evladex.go.session.UserSession;

/**
 * The current user's session: the signed-in user and the flags the filters read, kept in the
 * UserSession attributes of the current Shiro session.
 */
public class SessionContext {

	/**
	 * Keys of the separate session values; the shared attributes are not stored under these.
	 */
	private static final String PASSED_PASSWORD_CHANGE = "passedPasswordChange";
	private static final String PASSED_PASSWORD_INIT = "passedPasswordInit";
	private static final String PASSED_HIDDEN_PAGE = "passedHiddenPage";
	private static final String SLEEPING_USER = "sleepingUser";
	private static final String ADMIN_PAGE_BASE = "adminPageBase";
	private static final String OTP_LOGINED = "otpLogined";
	private static final String CERT_VALID = "certValid";
	private static final String LOGIN_IP = "loginIp";

	private final UserSession userSession;

	public SessionContext(UserSession userSession) {
		this.userSession = userSession;
	}

	public Serializable getSessionId() {
		// getSession(false) returns null instead of creating a session, so an anonymous request
		// yields a null id.
		Session session = SecurityUtils.getSubject().getSession(false);
		return session == null ? null : session.getId();
	}

	/**
	 * Reading never starts a session: a request without one has no attributes.
	 */
	private boolean hasSession() {
		return SecurityUtils.getSubject().getSession(false) != null;
	}

	private SharedAttributes readSharedAttributes() {
		return hasSession() ? userSession.getSharedAttributes() : null;
	}

	/**
	 * Falls back to a fresh SharedAttributes, so boolean readers such as isSystemAdmin give a new
	 * object's defaults when no session exists.
	 */
	private SharedAttributes getSharedAttributes() {
		SharedAttributes attributes = readSharedAttributes();
		return attributes == null ? new SharedAttributes() : attributes;
	}

	private void updateSharedAttributes(java.util.function.Consumer<SharedAttributes> change) {
		// The object is stored again whole after the change, so each setter writes back every
		// field as it was read, not only the one it changed.
		SharedAttributes attributes = getSharedAttributes();
		change.accept(attributes);
		userSession.setSharedAttributes(attributes);
	}

	public SessionUser getSessionUser() {
		SharedAttributes attributes = readSharedAttributes();
		// A session without a user id counts as signed out, even when other attributes are
		// present.
		if (attributes == null || attributes.getId() == null) {
			return null;
		}
		return new SessionUser(attributes);
	}

	public Long getSessionCompanyId() {
		SessionUser user = getSessionUser();
		return user == null ? null : user.getCompanyId();
	}

	public Long getSessionUserId() {
		SessionUser user = getSessionUser();
		return user == null ? null : user.getId();
	}

	/**
	 * Puts the user into the session. The admin and pass flags set before stay as they are.
	 */
	public void setSessionUser(User user) {
		updateSharedAttributes(attributes -> {
			attributes.setId(user.getId());
			attributes.setName(user.getName());
			attributes.setEmail(user.getEmail());
			attributes.setLoginId(user.getLoginId());
			attributes.setEmployeeNumber(user.getEmployeeNumber());
			attributes.setPosition(user.getPosition());
			attributes.setThumbnail(user.getThumbnail());
			attributes.setCompanyId(user.getCompanyId());
			attributes.setLocale(user.getLocale());
			attributes.setLastLoginedAt(user.getLastLoginedAt());
			attributes.setUserTimeZone(user.getUserTimeZone());
			attributes.setTheme(user.getTheme());
			attributes.setUseOrg(true);
			// Company name and domain are copied only when the user has a company; otherwise any
			// earlier values stay.
			Company company = user.getCompany();
			if (company != null) {
				attributes.setCompanyName(company.getName());
				attributes.setDomainName(company.getDomainName());
			}
		});
	}

	/**
	 * Puts a changed session user back.
	 */
	public void setSessionUser(SessionUser user) {
		// Copies only the editable profile fields and the dormant status; id, login id and company
		// stay as the sign-in wrote them.
		updateSharedAttributes(attributes -> {
			attributes.setName(user.getName());
			attributes.setEmail(user.getEmail());
			attributes.setEmployeeNumber(user.getEmployeeNumber());
			attributes.setPosition(user.getPosition());
			attributes.setThumbnail(user.getThumbnail());
			attributes.setLocale(user.getLocale());
			attributes.setAccountStatusDormant(user.isAccountStatusDormant());
		});
	}

	/**
	 * The session user's time zone, else the server's.
	 */
	public TimeZoneModel getTimeZoneModel() {
		SharedAttributes attributes = readSharedAttributes();
		// A user without a stored zone gets the server's default zone ID; TimeZone.getTimeZone
		// turns an unknown ID into GMT.
		String zone = attributes == null || attributes.getUserTimeZone() == null ? TimeZone.getDefault().getID() : attributes.getUserTimeZone();
		return new TimeZoneModel(TimeZone.getTimeZone(zone));
	}

	private boolean getFlag(String key) {
		// A flag is true only with a session and a stored Boolean.TRUE; missing, null or
		// non-Boolean values read as false.
		return hasSession() && Boolean.TRUE.equals(userSession.get(key));
	}

	public boolean isLoginConfirmed() {
		return getSharedAttributes().isLoginConfirmed();
	}

	public void setLoginConfirmed(boolean loginConfirmed) {
		updateSharedAttributes(attributes -> attributes.setLoginConfirmed(loginConfirmed));
	}

	public boolean isOtpInAdminConfirmed() {
		return getSharedAttributes().isOtpInAdminConfirmed();
	}

	public void setOtpInAdminConfirmed(boolean confirmed) {
		updateSharedAttributes(attributes -> attributes.setOtpInAdminConfirmed(confirmed));
	}

	public boolean isSystemAdmin() {
		return getSharedAttributes().isSystemAdmin();
	}

	public void setSystemAdmin(boolean systemAdmin) {
		updateSharedAttributes(attributes -> attributes.setSystemAdmin(systemAdmin));
	}

	public boolean isSiteAdmin() {
		return getSharedAttributes().isSiteAdmin();
	}

	public void setSiteAdmin(boolean siteAdmin) {
		updateSharedAttributes(attributes -> attributes.setSiteAdmin(siteAdmin));
	}

	public Locale getShiroSessionLocale() {
		SharedAttributes attributes = readSharedAttributes();
		return attributes == null ? null : attributes.getShiroSessionLocale();
	}

	public void setShiroSessionLocale(Locale locale) {
		updateSharedAttributes(attributes -> attributes.setShiroSessionLocale(locale));
	}

	public boolean isPassedPasswordChange() {
		return getFlag(PASSED_PASSWORD_CHANGE);
	}

	public void setPassedPasswordChange(boolean passed) {
		userSession.set(PASSED_PASSWORD_CHANGE, passed);
	}

	public boolean isPassedPasswordInit() {
		return getFlag(PASSED_PASSWORD_INIT);
	}

	public void setPassedPasswordInit(boolean passed) {
		userSession.set(PASSED_PASSWORD_INIT, passed);
	}

	public boolean isPassedHiddenPage() {
		return getFlag(PASSED_HIDDEN_PAGE);
	}

	public void setPassedHiddenPage(boolean passed) {
		userSession.set(PASSED_HIDDEN_PAGE, passed);
	}

	public boolean isSleepingUser() {
		return getFlag(SLEEPING_USER);
	}

	public void setSleepingUser(boolean sleeping) {
		userSession.set(SLEEPING_USER, sleeping);
	}

	public boolean isOtpLogined() {
		return getFlag(OTP_LOGINED);
	}

	public void setOtpLogined(boolean logined) {
		userSession.set(OTP_LOGINED, logined);
	}

	public boolean isCertValid() {
		return getFlag(CERT_VALID);
	}

	public void setCertValid(boolean valid) {
		userSession.set(CERT_VALID, valid);
	}

	public String getAdminPageBase() {
		// Null without a session, or when the value was never set.
		return hasSession() ? (String) userSession.get(ADMIN_PAGE_BASE) : null;
	}

	public void setAdminPageBase(String pageBase) {
		userSession.set(ADMIN_PAGE_BASE, pageBase);
	}

	public String getLoginIp() {
		return hasSession() ? (String) userSession.get(LOGIN_IP) : null;
	}

	public void setLoginIp(String ip) {
		userSession.set(LOGIN_IP, ip);
	}

	/**
	 * Session timeout in minutes.
	 */
	public void setSessionExpireTime(int minutes) {
		// getSession() creates a session when none exists. The long arithmetic keeps the
		// millisecond value from overflowing int; for example, 30 minutes becomes 1,800,000 ms.
		SecurityUtils.getSubject().getSession().setTimeout(minutes * 60L * 1000L);
	}

	public String getClientIp() {
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		// Outside a servlet request there are no ServletRequestAttributes, so the IP is null.
		if (!(attributes instanceof ServletRequestAttributes)) {
			return null;
		}
		HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
		return WebUtil.getClientIp(request);
	}
}
