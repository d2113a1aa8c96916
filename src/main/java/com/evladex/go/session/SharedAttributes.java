/*
 * Holds the signed-in user's profile, company, locale, admin flags and feature switches as plain
 * mutable properties. It is Serializable so it can sit inside the attribute map that
 * SimpleUserSession keeps in its cache under the SharedAttributes key, and callers read it back
 * through UserSession.getSharedAttributes. Nothing is validated or derived: each setter stores
 * exactly what it receives, and each getter returns the stored value or reference unchanged.
 */
package com.evladex.go.session;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

public class SharedAttributes implements Serializable {

  /**
   * Serialized instances whose stored UID differs from this value fail to deserialize with
   * InvalidClassException, so an incompatible change to the fields should come with a new number.
   */
  private static final long serialVersionUID = 2L;

  /**
   * Object-typed fields such as the ids start as null until set, while the boolean flags default
   * to false, so a freshly built instance reads with every flag false.
   */
  private Long id;
  private String name;
  private String email;
  private String employeeNumber;
  private String position;
  private String thumbnail;
  private Long companyId;
  private String companyName;
  private String domainName;
  private String loginId;
  private Date lastLoginedAt;
  /**
   * Kept as a String and independent of shiroSessionLocale; setting one never updates the other.
   */
  private String locale;
  private boolean siteAdmin;
  private boolean systemAdmin;
  private boolean serviceAdminMode;
  private boolean dashboardAdmin;
  private boolean useOrg;
  private boolean useOrgAccess;
  private boolean useChat;
  private boolean useContactAccess;
  private boolean useMailAccess;
  private boolean useWebfolderAccess;
  /**
   * Both time-zone values are plain strings with no format check, returned exactly as the setter
   * received them.
   */
  private String userTimeZone;
  private String serverTZOffset;
  private String theme;
  private boolean loginConfirmed;
  private Locale shiroSessionLocale;
  private Long mailUserSeq;
  private boolean accountStatusDormant;
  private String mailHost;
  private String imapArgs;
  private String webfolderArgs;
  private boolean otpInAdminConfirmed;

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }

  public String getEmployeeNumber() {
    return employeeNumber;
  }

  public String getPosition() {
    return position;
  }

  public String getThumbnail() {
    return thumbnail;
  }

  public Long getCompanyId() {
    return companyId;
  }

  public String getCompanyName() {
    return companyName;
  }

  public String getDomainName() {
    return domainName;
  }

  public String getLoginId() {
    return loginId;
  }

  /**
   * Returns the stored Date itself, not a copy, so changing it also changes this object.
   */
  public Date getLastLoginedAt() {
    return lastLoginedAt;
  }

  public String getLocale() {
    return locale;
  }

  public boolean isSiteAdmin() {
    return siteAdmin;
  }

  public boolean isSystemAdmin() {
    return systemAdmin;
  }

  public boolean isServiceAdminMode() {
    return serviceAdminMode;
  }

  public boolean isDashboardAdmin() {
    return dashboardAdmin;
  }

  public boolean isUseOrg() {
    return useOrg;
  }

  public boolean isUseOrgAccess() {
    return useOrgAccess;
  }

  public boolean isUseChat() {
    return useChat;
  }

  public boolean isUseContactAccess() {
    return useContactAccess;
  }

  public boolean isUseMailAccess() {
    return useMailAccess;
  }

  public boolean isUseWebfolderAccess() {
    return useWebfolderAccess;
  }

  public String getUserTimeZone() {
    return userTimeZone;
  }

  public String getServerTZOffset() {
    return serverTZOffset;
  }

  public String getTheme() {
    return theme;
  }

  public boolean isLoginConfirmed() {
    return loginConfirmed;
  }

  public Locale getShiroSessionLocale() {
    return shiroSessionLocale;
  }

  public Long getMailUserSeq() {
    return mailUserSeq;
  }

  public boolean isAccountStatusDormant() {
    return accountStatusDormant;
  }

  public String getMailHost() {
    return mailHost;
  }

  public String getImapArgs() {
    return imapArgs;
  }

  public String getWebfolderArgs() {
    return webfolderArgs;
  }

  public boolean isOtpInAdminConfirmed() {
    return otpInAdminConfirmed;
  }

  /**
   * Setters accept null for every reference-typed field; nothing here rejects or replaces it.
   */
  public void setId(Long id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setEmployeeNumber(String employeeNumber) {
    this.employeeNumber = employeeNumber;
  }

  public void setPosition(String position) {
    this.position = position;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setCompanyId(Long companyId) {
    this.companyId = companyId;
  }

  public void setCompanyName(String companyName) {
    this.companyName = companyName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public void setLoginId(String loginId) {
    this.loginId = loginId;
  }

  /**
   * Stores the caller's Date reference, so later changes the caller makes show through
   * getLastLoginedAt.
   */
  public void setLastLoginedAt(Date lastLoginedAt) {
    this.lastLoginedAt = lastLoginedAt;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setSiteAdmin(boolean siteAdmin) {
    this.siteAdmin = siteAdmin;
  }

  public void setSystemAdmin(boolean systemAdmin) {
    this.systemAdmin = systemAdmin;
  }

  public void setServiceAdminMode(boolean serviceAdminMode) {
    this.serviceAdminMode = serviceAdminMode;
  }

  public void setDashboardAdmin(boolean dashboardAdmin) {
    this.dashboardAdmin = dashboardAdmin;
  }

  public void setUseOrg(boolean useOrg) {
    this.useOrg = useOrg;
  }

  public void setUseOrgAccess(boolean useOrgAccess) {
    this.useOrgAccess = useOrgAccess;
  }

  public void setUseChat(boolean useChat) {
    this.useChat = useChat;
  }

  public void setUseContactAccess(boolean useContactAccess) {
    this.useContactAccess = useContactAccess;
  }

  public void setUseMailAccess(boolean useMailAccess) {
    this.useMailAccess = useMailAccess;
  }

  public void setUseWebfolderAccess(boolean useWebfolderAccess) {
    this.useWebfolderAccess = useWebfolderAccess;
  }

  public void setUserTimeZone(String userTimeZone) {
    this.userTimeZone = userTimeZone;
  }

  public void setServerTZOffset(String serverTZOffset) {
    this.serverTZOffset = serverTZOffset;
  }

  public void setTheme(String theme) {
    this.theme = theme;
  }

  public void setLoginConfirmed(boolean loginConfirmed) {
    this.loginConfirmed = loginConfirmed;
  }

  public void setShiroSessionLocale(Locale shiroSessionLocale) {
    this.shiroSessionLocale = shiroSessionLocale;
  }

  public void setMailUserSeq(Long mailUserSeq) {
    this.mailUserSeq = mailUserSeq;
  }

  public void setAccountStatusDormant(boolean accountStatusDormant) {
    this.accountStatusDormant = accountStatusDormant;
  }

  public void setMailHost(String mailHost) {
    this.mailHost = mailHost;
  }

  public void setImapArgs(String imapArgs) {
    this.imapArgs = imapArgs;
  }

  public void setWebfolderArgs(String webfolderArgs) {
    this.webfolderArgs = webfolderArgs;
  }

  /**
   * Like every other flag, this only records the value; nothing in this class reads it or ties it
   * to loginConfirmed.
   */
  public void setOtpInAdminConfirmed(boolean otpInAdminConfirmed) {
    this.otpInAdminConfirmed = otpInAdminConfirmed;
  }
}
