/*
 * Reads and saves a company's settings for the user pages and the admin side. Each public company
 * method first checks through getCompany that the company exists. Getters then build their model
 * from CompanyConfig rows through getValue, isOn and getInt, which fall back to a default when a
 * row is missing, empty or unparseable. Some fields instead come from install-wide system settings
 * through ConfigProvider. Save methods write rows through save and saveSwitch, with switches
 * stored as "on"/"off", then mostly return the matching getter's result. Display keys pass through
 * displayName, and IP lists are validated and stored comma-joined.
 */
package com.evladex.go.core.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StreamUtils;

import com.evladex.go.board.domain.model.BoardConfigModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.ehr.attnd.domain.model.AttndIpConfigModel;
import com.evladex.go.ehr.timeline.model.TimelineAccessIpConfigModel;
import com.evladex.go.ehr.timeline.model.group.TimelineGroupConfigSimpleModel;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.community.domain.model.CommunityConfigModel;
import com.evladex.go.contact.domain.model.ContactConfigModel;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.CompanyConfig.ConfigType;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.UserMobileConfig;
import com.evladex.go.core.domain.model.BaseCompanyConfigModel;
import com.evladex.go.core.domain.model.BaseConfigModel;
import com.evladex.go.core.domain.model.CertConfigModel;
import com.evladex.go.core.domain.model.ChatAttachConfigModel;
import com.evladex.go.core.domain.model.ChatConfigModel;
import com.evladex.go.core.domain.model.ChatMessageConfigModel;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.domain.model.EtcConfigModel;
import com.evladex.go.core.domain.model.EtcConfigPostModel;
import com.evladex.go.core.domain.model.IntegratedUserSyncPwConfigModel;
import com.evladex.go.core.domain.model.LogInOutConfigModel;
import com.evladex.go.core.domain.model.MailConfigModel;
import com.evladex.go.core.domain.model.MobileBaseConfigModel;
import com.evladex.go.core.domain.model.MobileConfigModel;
import com.evladex.go.core.domain.model.OTPConfigModel;
import com.evladex.go.core.domain.model.OrgExposureConfigModel;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.type.SiteServiceCompanyConfig;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.UserMobileConfigRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.dashboard.domain.model.DashboardConfigModel;
import com.evladex.go.store.domain.model.StoreAdminModel;
import com.evladex.go.store.domain.model.StoreConfigModel;
import com.evladex.go.store.service.StoreWebService;
import com.evladex.go.survey.domain.model.SurveyConfigModel;

/**
 * A company's settings as the pages use them. Company settings are CompanyConfig rows (type and
 * name, "on"/"off" for a switch); a setting not stored takes its default. Settings of the whole
 * install (sign-in, mail and chat servers) come from ConfigProvider. The admin side saves them.
 */
@Service
@Transactional(readOnly = true)
public class ConfigWebService {

	/**
	 * Compared exactly, case included, with ConfigProvider's brand name. Only an exact match picks
	 * the TMS default images.
	 */
	private static final String TMS_BRAND_NAME = "TMS";
	/**
	 * Two letters, optionally followed by "_" or "-" and two more letters. "ko", "en_US" and
	 * "zh-CN" pass; "english" and "../x" do not. It limits the text that readEditorConfig puts
	 * into the editor XML.
	 */
	private static final Pattern LOCALE = Pattern.compile("[A-Za-z]{2}([_-][A-Za-z]{2})?");

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private UserMobileConfigRepository userMobileConfigRepository;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyConfigManager companyConfigManager;

	@Autowired
	private UserIntegrationService userIntegrationService;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private ConfigManager configManager;

	/**
	 * Supplies the signed-in user to checkAdminCompany and getMobileBaseConfigs.
	 */
	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private StoreWebService storeWebService;

	/**
	 * The DISPLAY settings "login_thumb", "mobile_thumb" and "favicon_path"; each one not set falls
	 * back to the brand's default image. A path inside the site gets the context path, an absolute
	 * URL stays as it is.
	 */
	public DisplayConfigModel getDisplayConfigByCompany(Long companyId) {
		// Decides which set of default images all three image settings fall back to.
		boolean tms = TMS_BRAND_NAME.equals(configProvider.getBrandName());
		DisplayConfigModel model = new DisplayConfigModel();
		model.setLoginThumb(getImage(companyId, "login_thumb",
				tms ? "resources/images/logo_tms_login.png" : "resources/images/mint_theme/logo_do_login.png"));
		model.setMobileThumb(getImage(companyId, "mobile_thumb",
				tms ? "resources/images/mobile/intro_logo_tms.png" : "resources/images/mobile/intro_logo_otp.png"));
		model.setFaviconPath(getImage(companyId, "favicon_path",
				tms ? "resources/images/favicon/TMS_favicon.ico" : "resources/images/favicon/DO_favicon.ico"));
		// org_pull_up is off unless a DISPLAY row turns it on.
		model.setOrgPullUp(isOn(companyId, ConfigType.DISPLAY, "org_pull_up", false));
		// Every DISPLAY row whose name is neither one of DISPLAY_NAMES nor "color_style" goes into
		// the extra map, so keys added through saveDisplayConfig come back here. For example, a
		// row "banner" = "x" gives extra {banner: x}. color_style is read separately by
		// ConfigProvider.getCompanyColorStyle.
		for (CompanyConfig config : companyConfigRepository.findByCompanyId(companyId)) {
			if (config.getConfigType() == ConfigType.DISPLAY && !Arrays.asList(DISPLAY_NAMES).contains(config.getConfigName())
					&& !"color_style".equals(config.getConfigName())) {
				model.getExtra().put(config.getConfigName(), config.getConfigValue());
			}
		}
		return model;
	}

	private String getImage(Long companyId, String name, String defaultPath) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.DISPLAY, name);
		String value = config == null || StringUtil.isEmpty(config.getConfigValue()) ? defaultPath : config.getConfigValue().trim();
		if (value.startsWith("http://") || value.startsWith("https://")) {
			return value;
		}
		return ContextPathHolder.buildContextPath(value);
	}

	/** The mobile settings, the mobile pack licence, and the user's mobile font size. */
	public MobileConfigModel getMobileConfig(Long companyId, Long userId) {
		// Called only for its check: a null or unknown company id throws NotFoundCompanyException
		// before anything is read.
		getCompany(companyId);
		MobileConfigModel model = new MobileConfigModel();
		model.setMobilePackLicensed(configProvider.hasMobilePackLicense());
		// mobile_app_use is a SITE row, while the other two are MOBILE rows; saveMobileConfig
		// writes the same types.
		model.setMobileAppUse(isOn(companyId, ConfigType.SITE, "mobile_app_use", true));
		model.setAttachDownload(isOn(companyId, ConfigType.MOBILE, "attach_download", true));
		model.setScreenCapture(isOn(companyId, ConfigType.MOBILE, "screen_capture", true));
		// With no user id the lookup is skipped. A missing row or an empty font size gives
		// "normal".
		UserMobileConfig userConfig = userId == null ? null : userMobileConfigRepository.findByUserId(userId);
		model.setFontSize(userConfig == null || StringUtil.isEmpty(userConfig.getFontSize()) ? "normal" : userConfig.getFontSize());
		return model;
	}

	/** The sign-in settings in force: they are the install's, the same for every company. */
	public LogInOutConfigModel getLogInOutConfigByCompany(Long companyId) {
		getCompany(companyId);
		LogInOutConfigModel model = new LogInOutConfigModel();
		// All four values are system settings, so companyId serves only the existence check. The
		// captcha counts only for "on", not "true". A missing or non-numeric fail limit gives 5.
		model.setCaptcha("on".equalsIgnoreCase(configProvider.getServiceConfig("login_captcha")));
		model.setLoginFailLimit(toInt(configProvider.getServiceConfig("login_fail_limit"), 5));
		model.setConcurrentSessionRestrict("on".equalsIgnoreCase(configProvider.getServiceConfig("concurrent_session_restrict")));
		String logoutUrl = configProvider.getServiceConfig("logout_url");
		model.setLogoutUrl(logoutUrl == null ? "" : logoutUrl);
		return model;
	}

	public CertConfigModel getCertConfig(Long companyId) {
		getCompany(companyId);
		CertConfigModel model = new CertConfigModel();
		// Certificate sign-in is off unless the SECURITY row turns it on.
		model.setCertLogin(isOn(companyId, ConfigType.SECURITY, "cert_login", false));
		return model;
	}

	public OTPConfigModel getOTPConfig(Long companyId) {
		getCompany(companyId);
		OTPConfigModel model = new OTPConfigModel();
		model.setOtpUse(isOn(companyId, ConfigType.SECURITY, "otp_use", false));
		// The company's OTP switch is a SECURITY row. The admin OTP switch belongs to the whole
		// install and counts only when it reads "on".
		model.setAdminOtpUse("on".equalsIgnoreCase(configProvider.getServiceConfig("admin_otp_use")));
		return model;
	}

	/** The company's password policy (PASSWORD settings). */
	public PasswordConfigModel getByCompany(Long companyId) {
		getCompany(companyId);
		PasswordConfigModel model = new PasswordConfigModel();
		// Defaults when a value is unset or not a number: the minimum from
		// UserPasswordInquiryService.DEFAULT_MIN_LENGTH, a maximum of 64 and 0 expiry days.
		// reset_password stays null when unset or empty.
		model.setMinLength(getInt(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.MIN_LENGTH, UserPasswordInquiryService.DEFAULT_MIN_LENGTH));
		model.setMaxLength(getInt(companyId, ConfigType.PASSWORD, "max_length", 64));
		model.setExpireDays(getInt(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.EXPIRE_DAYS, 0));
		model.setForceChangeOnExpire(isOn(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.FORCE_CHANGE_ON_EXPIRE, false));
		model.setLengthValidation(isOn(companyId, ConfigType.PASSWORD, "length_validation", true));
		model.setIncludeValidation(isOn(companyId, ConfigType.PASSWORD, "include_validation", true));
		model.setResetPassword(getValue(companyId, ConfigType.PASSWORD, "reset_password"));
		return model;
	}

	public DashboardConfigModel getDashboardConfig(Long companyId) {
		getCompany(companyId);
		DashboardConfigModel model = new DashboardConfigModel();
		model.setCompanyDashboardUse(isOn(companyId, ConfigType.DASHBOARD, "company_dashboard_use", true));
		model.setUserDashboardCreate(isOn(companyId, ConfigType.DASHBOARD, "user_dashboard_create", true));
		// A missing or unparseable count gives 10; saveDashboardConfig never stores a value below
		// 0.
		model.setMaxDashboardCount(getInt(companyId, ConfigType.DASHBOARD, "max_dashboard_count", 10));
		return model;
	}

	/** The company's board settings. */
	public BoardConfigModel searchByCompany(Long companyId) {
		getCompany(companyId);
		BoardConfigModel model = new BoardConfigModel();
		// Defaults: boards may be created, attachments up to 20, and anonymous posts are off.
		model.setBoardCreate(isOn(companyId, ConfigType.BOARD, "board_create", true));
		model.setAttachMaxSize(getInt(companyId, ConfigType.BOARD, "attach_max_size", 20));
		model.setAnonymousPost(isOn(companyId, ConfigType.BOARD, "anonymous_post", false));
		return model;
	}

	public CommunityConfigModel getCommunityConfigByCompany(Long companyId) {
		getCompany(companyId);
		CommunityConfigModel model = new CommunityConfigModel();
		model.setCommunityCreate(isOn(companyId, ConfigType.COMMUNITY, "community_create", true));
		model.setApprovalRequired(isOn(companyId, ConfigType.COMMUNITY, "approval_required", false));
		return model;
	}

	/** The company's other (ETC) settings, with whether the asking user is its site admin. */
	public EtcConfigModel searchByCompany(Long companyId, SessionUser actor) {
		getCompany(companyId);
		EtcConfigModel model = new EtcConfigModel();
		model.setBirthdayDisplay(isOn(companyId, ConfigType.ETC, "birthday_display", true));
		model.setProfileEdit(isOn(companyId, ConfigType.ETC, "profile_edit", true));
		model.setLanguageChange(isOn(companyId, ConfigType.ETC, "language_change", true));
		// True only for a site admin of this very company; a site admin of another company, or no
		// actor, gets false. companyId is non-null here because getCompany has passed.
		model.setSiteAdmin(actor != null && actor.isSiteAdmin() && companyId.equals(actor.getCompanyId()));
		return model;
	}

	/** What the user side's pages load first. */
	public BaseConfigModel newBaseConfigModel(Long companyId, SessionUser user, DeviceVersion.DeviceType device) {
		Company company = getCompany(companyId);
		BaseConfigModel model = new BaseConfigModel();
		model.setBrandName(configProvider.getBrandName());
		model.setVersion(configProvider.getVersion());
		model.setWebRevision(configProvider.getWebRevision());
		model.setColorStyle(configProvider.getCompanyColorStyle(companyId));
		model.setCompanyId(company.getId());
		model.setCompanyName(company.getName());
		// Uses the user's own locale when StringUtil.nvl yields it, else the company's. With no
		// user the company's locale is used directly.
		model.setLocale(user == null ? company.getLocale() : StringUtil.nvl(user.getLocale(), company.getLocale()));
		model.setDeviceType(device == null ? null : device.name());
		// Org use comes from companyConfigManager.isServiceOn, the same reading
		// getOrgExposureConfig reports.
		model.setUseOrg(companyConfigManager.isServiceOn(companyId, SiteServiceCompanyConfig.Org));
		model.setMobilePackLicensed(configProvider.hasMobilePackLicense());
		return model;
	}

	public ContactConfigModel contactConfigSearchByCompany(Long companyId) {
		getCompany(companyId);
		ContactConfigModel model = new ContactConfigModel();
		// Both contact switches are on unless a CONTACT row turns them off.
		model.setCompanyContactUse(isOn(companyId, ConfigType.CONTACT, "company_contact_use", true));
		model.setContactShare(isOn(companyId, ConfigType.CONTACT, "contact_share", true));
		return model;
	}

	public SurveyConfigModel getSurveyConfig(Long companyId) {
		getCompany(companyId);
		SurveyConfigModel model = new SurveyConfigModel();
		model.setSurveyCreate(isOn(companyId, ConfigType.SURVEY, "survey_create", true));
		model.setAnonymousAnswer(isOn(companyId, ConfigType.SURVEY, "anonymous_answer", true));
		return model;
	}

	/** The company's chat switch and where the chat server answers (system "chat_bosh_url", this machine by default). */
	public ChatConfigModel searchChatConfig(Long companyId) {
		getCompany(companyId);
		ChatConfigModel model = new ChatConfigModel();
		model.setChatUse(isOn(companyId, ConfigType.CHAT, "chat_use", true));
		model.setMultiSiteChat(configProvider.useMultiSiteChat());
		// The chat server address comes from a system setting, with the local default when nvl
		// finds none.
		model.setBoshUrl(StringUtil.nvl(configProvider.getServiceConfig("chat_bosh_url"), "http://localhost:5280/http-bind"));
		return model;
	}

	public ChatMessageConfigModel getChatMessageConfig(Long companyId) {
		getCompany(companyId);
		ChatMessageConfigModel model = new ChatMessageConfigModel();
		// When unset, keep days default to 0 and the maximum length to 4000. saveChatMessageConfig
		// refuses keep days below 0 and lengths below 1.
		model.setKeepDays(getInt(companyId, ConfigType.CHAT, "message_keep_days", 0));
		model.setRecall(isOn(companyId, ConfigType.CHAT, "message_recall", true));
		model.setMaxLength(getInt(companyId, ConfigType.CHAT, "message_max_length", 4000));
		return model;
	}

	public ChatAttachConfigModel getChatAttachConfig(Long companyId) {
		getCompany(companyId);
		ChatAttachConfigModel model = new ChatAttachConfigModel();
		model.setAttachUse(isOn(companyId, ConfigType.CHAT, "attach_use", true));
		// When unset, the attachment size defaults to 100 and keep days to 0; saveChatAttachConfig
		// refuses negatives for both.
		model.setAttachMaxSize(getInt(companyId, ConfigType.CHAT, "attach_max_size", 100));
		model.setKeepDays(getInt(companyId, ConfigType.CHAT, "attach_keep_days", 0));
		return model;
	}

	/** The ActiveDesigner editor's init XML for the locale. */
	public String getActiveDesignerInitFile(String locale) throws IOException {
		return readEditorConfig("editor/activedesigner-config.xml", locale);
	}

	/** The DEXT5 editor's init XML for the locale. */
	public String getDext5InitFile(String locale) throws IOException {
		return readEditorConfig("editor/dext5-config.xml", locale);
	}

	private String readEditorConfig(String resource, String locale) throws IOException {
		// The locale is checked before it replaces every "{locale}" in the file, so only text of
		// the LOCALE form enters the XML. A null locale or any other form gives
		// BadRequestException.
		if (locale == null || !LOCALE.matcher(locale).matches()) {
			throw new BadRequestException("bad locale: " + locale);
		}
		// The resource is read from the class path as UTF-8, and try-with-resources closes the
		// stream. A missing resource gives IOException rather than a null stream being read.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException("missing resource " + resource);
			}
			return StreamUtils.copyToString(in, StandardCharsets.UTF_8).replace("{locale}", locale);
		}
	}

	/** Whether the user's password change may be copied to his integrated accounts, and their sites. */
	public IntegratedUserSyncPwConfigModel getIntegratedUserSyncPwConfig(Long userId) {
		IntegratedUserSyncPwConfigModel model = new IntegratedUserSyncPwConfigModel();
		// Both parts come from UserIntegrationService. The names are those of the companies
		// getCompaniesOfIntegrated returns for the user, in the order given.
		model.setSyncPwUsable(userIntegrationService.isSyncPwUsableUserId(userId));
		model.setCompanyNames(userIntegrationService.getCompaniesOfIntegrated(userId).stream().map(Company::getName).collect(Collectors.toList()));
		return model;
	}

	/** Where the mail server answers (system settings; this machine by default). */
	public MailConfigModel getMailconfig() {
		MailConfigModel model = new MailConfigModel();
		// Install-wide, so no company is checked. Defaults are host "localhost", SMTP 25, IMAP 143
		// and attachment size 20; a non-numeric port falls back to its default through toInt.
		model.setMailHost(StringUtil.nvl(configProvider.getServiceConfig("mail_host"), "localhost"));
		model.setSmtpPort(toInt(configProvider.getServiceConfig("smtp_port"), 25));
		model.setImapPort(toInt(configProvider.getServiceConfig("imap_port"), 143));
		model.setAttachMaxSize(toInt(configProvider.getServiceConfig("mail_attach_max_size"), 20));
		return model;
	}

	private Company getCompany(Long companyId) {
		// A null id throws without a query. Every public company method calls this first, so an
		// unknown company fails before any read or write.
		Company company = companyId == null ? null : companyRepository.findOne(companyId);
		if (company == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		return company;
	}

	private String getValue(Long companyId, ConfigType type, String name) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, type, name);
		// A missing row or an empty value gives null, which callers treat as unset; any other
		// value is trimmed, so " on " becomes "on".
		return config == null || StringUtil.isEmpty(config.getConfigValue()) ? null : config.getConfigValue().trim();
	}

	private boolean isOn(Long companyId, ConfigType type, String name, boolean defaultValue) {
		String value = getValue(companyId, type, name);
		// Only "on" or "true", in any case, count as on. Any other stored value, such as "off" or
		// "yes", gives false; the default applies only when getValue returns null.
		return value == null ? defaultValue : "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	private int getInt(Long companyId, ConfigType type, String name, int defaultValue) {
		return toInt(getValue(companyId, type, name), defaultValue);
	}

	private static int toInt(String value, int defaultValue) {
		try {
			// Null, non-numeric text or a number beyond the int range, such as "3000000000", gives
			// the default. Surrounding spaces are allowed, so " 12 " gives 12.
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	// ---- saving a company's settings (admin side) ----

	private static final String[] DISPLAY_NAMES = { "login_thumb", "mobile_thumb", "favicon_path", "org_pull_up" };

	/**
	 * Updates the row found by company, type and name, or creates one with those three set.
	 * Repeated saves of a key through this path change its value instead of adding rows.
	 */
	private void save(Long companyId, ConfigType type, String name, String value) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, type, name);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(type);
			config.setConfigName(name);
		}
		config.setConfigValue(value);
		companyConfigRepository.save(config);
	}

	private void saveSwitch(Long companyId, ConfigType type, String name, boolean on) {
		// Switches are written as "on"/"off", which isOn reads back as true and false.
		save(companyId, type, name, on ? "on" : "off");
	}

	@Transactional
	public MobileConfigModel saveMobileConfig(Long companyId, Long userId, MobileConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.SITE, "mobile_app_use", model.isMobileAppUse());
		saveSwitch(companyId, ConfigType.MOBILE, "attach_download", model.isAttachDownload());
		saveSwitch(companyId, ConfigType.MOBILE, "screen_capture", model.isScreenCapture());
		// Returns the settings read back, so the caller sees stored values and defaults as the
		// getter reports them.
		return getMobileConfig(companyId, userId);
	}

	/** The sign-in settings are the install's: saving them changes them for every company. */
	@Transactional
	public LogInOutConfigModel saveLogInOutConfig(Long companyId, LogInOutConfigModel model) {
		getCompany(companyId);
		// These are system settings, so saving them for one company changes the sign-in rules for
		// every company. The fail limit is stored as given; the logout URL is trimmed, and null is
		// stored as empty.
		configProvider.saveServiceConfig("login_captcha", model.isCaptcha() ? "on" : "off");
		configProvider.saveServiceConfig("login_fail_limit", String.valueOf(model.getLoginFailLimit()));
		configProvider.saveServiceConfig("concurrent_session_restrict", model.isConcurrentSessionRestrict() ? "on" : "off");
		configProvider.saveServiceConfig("logout_url", model.getLogoutUrl() == null ? "" : model.getLogoutUrl().trim());
		return getLogInOutConfigByCompany(companyId);
	}

	@Transactional
	public CertConfigModel saveCertConfig(Long companyId, CertConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.SECURITY, "cert_login", model.isCertLogin());
		return getCertConfig(companyId);
	}

	/** The company's OTP sign-in switch; the admin side's OTP switch is the install's. */
	@Transactional
	public OTPConfigModel saveOTPConfig(Long companyId, OTPConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.SECURITY, "otp_use", model.isOtpUse());
		// Written as a system setting, so this switch changes for the whole install, not just this
		// company.
		configProvider.saveServiceConfig("admin_otp_use", model.isAdminOtpUse() ? "on" : "off");
		return getOTPConfig(companyId);
	}

	@Transactional
	public PasswordConfigModel savePasswordConfig(Long companyId, PasswordConfigModel model) {
		getCompany(companyId);
		save(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.MIN_LENGTH, String.valueOf(model.getMinLength()));
		save(companyId, ConfigType.PASSWORD, "max_length", String.valueOf(model.getMaxLength()));
		save(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.EXPIRE_DAYS, String.valueOf(model.getExpireDays()));
		saveSwitch(companyId, ConfigType.PASSWORD, UserPasswordInquiryService.FORCE_CHANGE_ON_EXPIRE, model.isForceChangeOnExpire());
		saveSwitch(companyId, ConfigType.PASSWORD, "length_validation", model.isLengthValidation());
		saveSwitch(companyId, ConfigType.PASSWORD, "include_validation", model.isIncludeValidation());
		// A null reset password leaves the stored one as it is; any other value, even an empty
		// one, replaces it.
		if (model.getResetPassword() != null) {
			save(companyId, ConfigType.PASSWORD, "reset_password", model.getResetPassword());
		}
		return getByCompany(companyId);
	}

	/** Makes every user of the company change his password at his next sign-in. */
	@Transactional
	public PasswordConfigModel savePwdForcedChangeAllTime(Long companyId) {
		getCompany(companyId);
		// Only users in ONLINE, SLEEP or STOP status are flagged; users in other statuses stay as
		// they are. All flags are saved in one call, then the current time in milliseconds is
		// recorded as forced_change_all_at.
		List<User> users = userRepository.findByCompanyIdInAndStatusIn(Collections.singletonList(companyId),
				EnumSet.of(User.Status.ONLINE, User.Status.SLEEP, User.Status.STOP));
		users.forEach(user -> user.setPasswordChangeForced(true));
		userRepository.save(users);
		save(companyId, ConfigType.PASSWORD, "forced_change_all_at", String.valueOf(System.currentTimeMillis()));
		return getByCompany(companyId);
	}

	@Transactional
	public DashboardConfigModel saveDashboardConfig(Long companyId, DashboardConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.DASHBOARD, "company_dashboard_use", model.isCompanyDashboardUse());
		saveSwitch(companyId, ConfigType.DASHBOARD, "user_dashboard_create", model.isUserDashboardCreate());
		// A negative count is stored as 0; for example, -3 becomes "0".
		save(companyId, ConfigType.DASHBOARD, "max_dashboard_count", String.valueOf(Math.max(0, model.getMaxDashboardCount())));
		return getDashboardConfig(companyId);
	}

	@Transactional
	public BoardConfigModel saveBoardConfig(Long companyId, BoardConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.BOARD, "board_create", model.isBoardCreate());
		save(companyId, ConfigType.BOARD, "attach_max_size", String.valueOf(model.getAttachMaxSize()));
		saveSwitch(companyId, ConfigType.BOARD, "anonymous_post", model.isAnonymousPost());
		return searchByCompany(companyId);
	}

	@Transactional
	public CommunityConfigModel saveCommunityConfig(Long companyId, CommunityConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.COMMUNITY, "community_create", model.isCommunityCreate());
		saveSwitch(companyId, ConfigType.COMMUNITY, "approval_required", model.isApprovalRequired());
		return getCommunityConfigByCompany(companyId);
	}

	/**
	 * The company's other settings and display images (each a path in the site or an http(s)
	 * address; empty for the default).
	 */
	@Transactional
	public EtcConfigPostModel saveEtcConfig(Long companyId, SessionUser actor, EtcConfigPostModel model) throws IOException {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.ETC, "birthday_display", model.isBirthdayDisplay());
		saveSwitch(companyId, ConfigType.ETC, "profile_edit", model.isProfileEdit());
		saveSwitch(companyId, ConfigType.ETC, "language_change", model.isLanguageChange());
		// org_pull_up is stored as a DISPLAY row even though it arrives with the ETC settings.
		saveSwitch(companyId, ConfigType.DISPLAY, "org_pull_up", model.isOrgPullUp());
		saveImage(companyId, "login_thumb", model.getLoginThumb());
		saveImage(companyId, "mobile_thumb", model.getMobileThumb());
		saveImage(companyId, "favicon_path", model.getFaviconPath());
		// Returns the model as posted rather than reading the settings back.
		return model;
	}

	private void saveImage(Long companyId, String name, String value) {
		// A null image leaves the stored row alone. An empty or blank one is saved as empty, which
		// getImage treats as unset and replaces with the default image.
		if (value != null) {
			save(companyId, ConfigType.DISPLAY, name, value.trim());
		}
	}

	@Transactional
	public ContactConfigModel saveContactConfig(Long companyId, ContactConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.CONTACT, "company_contact_use", model.isCompanyContactUse());
		saveSwitch(companyId, ConfigType.CONTACT, "contact_share", model.isContactShare());
		return contactConfigSearchByCompany(companyId);
	}

	@Transactional
	public SurveyConfigModel saveSurveyConfig(Long companyId, SurveyConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.SURVEY, "survey_create", model.isSurveyCreate());
		saveSwitch(companyId, ConfigType.SURVEY, "anonymous_answer", model.isAnonymousAnswer());
		return getSurveyConfig(companyId);
	}

	/** The company's quotas (SITE "mail_quota" and "storage_quota", in MB). */
	@Transactional
	public BaseCompanyConfigModel saveCompanyConfig(Long companyId, BaseCompanyConfigModel model) {
		getCompany(companyId);
		// Checked before either quota is written, so a negative value leaves both unchanged.
		if (model.getMailQuota() < 0 || model.getStorageQuota() < 0) {
			throw new BadRequestException("a quota cannot be negative");
		}
		save(companyId, ConfigType.SITE, "mail_quota", String.valueOf(model.getMailQuota()));
		save(companyId, ConfigType.SITE, "storage_quota", String.valueOf(model.getStorageQuota()));
		// Read back through ConfigManager, which parses the same SITE rows as long values.
		return configManager.getBaseCompanyConfig(companyId);
	}

	/** Sets one display setting: a preserved key (loginThumb, mobileThumb, faviconPath, orgPullUp) or another key. */
	@Transactional
	public DisplayConfigModel saveDisplayConfig(Long companyId, String key, String value, boolean includePreservedKey) {
		// Unlike most saves, this one also checks the signed-in admin's company. A null value is
		// stored as empty, which for an image key makes getDisplayConfigByCompany show the
		// default.
		checkAdminCompany(companyId);
		save(companyId, ConfigType.DISPLAY, displayName(key), value == null ? "" : value.trim());
		return getDisplayConfigByCompany(companyId);
	}

	@Transactional
	public void deleteDisplayConfig(Long companyId, String key) {
		checkAdminCompany(companyId);
		// A key with no row throws NotFoundException, so deleting an absent key is reported rather
		// than ignored.
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, ConfigType.DISPLAY, displayName(key));
		if (config == null) {
			throw new NotFoundException("no display setting " + key);
		}
		companyConfigRepository.delete(config);
	}

	/** The stored name of a display key: the preserved keys have their own, another key is kept as it is. */
	private static String displayName(String key) {
		// Empty, blank and "color_style" keys are refused, because color_style is read separately
		// as the company's color style.
		if (StringUtil.isEmpty(key) || key.trim().isEmpty() || "color_style".equals(key.trim())) {
			throw new BadRequestException("bad display key: " + key);
		}
		// PRESERVED_KEYS[i] maps to DISPLAY_NAMES[i], so the two arrays must stay in the same
		// order and DISPLAY_NAMES must be at least as long. The match uses the key as passed, not
		// trimmed.
		for (int i = 0; i < DisplayConfigModel.PRESERVED_KEYS.length; i++) {
			if (DisplayConfigModel.PRESERVED_KEYS[i].equals(key)) {
				return DISPLAY_NAMES[i];
			}
		}
		// A key that is itself a stored preserved name, such as "login_thumb", is refused, so
		// those rows change only through their preserved key. Any other key is stored trimmed: "
		// banner " becomes "banner".
		if (Arrays.asList(DISPLAY_NAMES).contains(key.trim())) {
			throw new BadRequestException("bad display key: " + key);
		}
		return key.trim();
	}

	/** Outside the admin's own company only the system admin may act. */
	private void checkAdminCompany(Long companyId) {
		getCompany(companyId);
		SessionUser actor = sessionContext.getSessionUser();
		// A session user who is not a system admin and belongs to another company gets the same
		// NotFoundCompanyException as for an unknown company.
		if (actor != null && !actor.isSystemAdmin() && !companyId.equals(actor.getCompanyId())) {
			throw new NotFoundCompanyException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
	}

	@Transactional
	public ChatConfigModel saveChatConfig(Long companyId, ChatConfigModel model) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.CHAT, "chat_use", model.isChatUse());
		return searchChatConfig(companyId);
	}

	@Transactional
	public ChatAttachConfigModel saveChatAttachConfig(Long companyId, ChatAttachConfigModel model) {
		getCompany(companyId);
		// Both values are checked before any row is written, so a refused request changes nothing.
		if (model.getAttachMaxSize() < 0 || model.getKeepDays() < 0) {
			throw new BadRequestException("sizes and days cannot be negative");
		}
		saveSwitch(companyId, ConfigType.CHAT, "attach_use", model.isAttachUse());
		save(companyId, ConfigType.CHAT, "attach_max_size", String.valueOf(model.getAttachMaxSize()));
		save(companyId, ConfigType.CHAT, "attach_keep_days", String.valueOf(model.getKeepDays()));
		return getChatAttachConfig(companyId);
	}

	@Transactional
	public ChatMessageConfigModel saveChatMessageConfig(Long companyId, ChatMessageConfigModel model) {
		getCompany(companyId);
		// Keep days must be at least 0 and the maximum length at least 1. Both are checked before
		// any of the three rows is written.
		if (model.getKeepDays() < 0 || model.getMaxLength() < 1) {
			throw new BadRequestException("bad chat message settings");
		}
		save(companyId, ConfigType.CHAT, "message_keep_days", String.valueOf(model.getKeepDays()));
		saveSwitch(companyId, ConfigType.CHAT, "message_recall", model.isRecall());
		save(companyId, ConfigType.CHAT, "message_max_length", String.valueOf(model.getMaxLength()));
		return getChatMessageConfig(companyId);
	}

	/** Whether the company shows its org chart (the SITE switch the user side's org service reads). */
	@Transactional
	public OrgExposureConfigModel saveOrgExposureConfig(Long companyId, OrgExposureConfigModel model) {
		getCompany(companyId);
		// Stored as a SITE switch under the config name of SiteServiceCompanyConfig.Org. The
		// getter reads it back through companyConfigManager.isServiceOn.
		saveSwitch(companyId, ConfigType.SITE, SiteServiceCompanyConfig.Org.getConfigName(), model.isOrgUse());
		return getOrgExposureConfig(companyId);
	}

	public OrgExposureConfigModel getOrgExposureConfig(Long companyId) {
		getCompany(companyId);
		OrgExposureConfigModel model = new OrgExposureConfigModel();
		model.setOrgUse(companyConfigManager.isServiceOn(companyId, SiteServiceCompanyConfig.Org));
		return model;
	}

	/** Whether users' mail addresses show in the org chart (ORG "mail_addr_exposure", on by default). */
	public Boolean getMailAddrExposureConfig(Long companyId) {
		getCompany(companyId);
		// On unless an ORG row turns it off.
		return isOn(companyId, ConfigType.ORG, "mail_addr_exposure", true);
	}

	@Transactional
	public void setMailAddrExposureConfig(Long companyId, boolean mailExposure) {
		getCompany(companyId);
		saveSwitch(companyId, ConfigType.ORG, "mail_addr_exposure", mailExposure);
	}

	/** Saves the company's store settings (the store admins' own rule applies). */
	@Transactional
	public StoreAdminModel saveStoreConfig(Long companyId, StoreAdminModel model) {
		getCompany(companyId);
		// A null config list saves nothing. Each entry goes to StoreWebService.saveConfig with
		// this company's id, then the full list is read back.
		for (StoreConfigModel config : model.getConfigs() == null ? new ArrayList<StoreConfigModel>() : model.getConfigs()) {
			storeWebService.saveConfig(config, companyId);
		}
		return getStoreConfig(companyId);
	}

	public StoreAdminModel getStoreConfig(Long companyId) {
		getCompany(companyId);
		StoreAdminModel model = new StoreAdminModel();
		model.setCompanyId(companyId);
		model.setConfigs(storeWebService.getConfigs(companyId));
		return model;
	}

	/** What the mobile app loads first: the base settings (device left open) and the mobile settings. */
	public MobileBaseConfigModel getMobileBaseConfigs(Long companyId, Long userId) {
		// The session user decides the locale. The device is passed as null, so deviceType stays
		// null for the mobile app.
		return new MobileBaseConfigModel(newBaseConfigModel(companyId, sessionContext.getSessionUser(), null), getMobileConfig(companyId, userId));
	}

	/** Where attendance may be checked from (ATTENDANCE "attnd_ip_use", "attnd_ips"). */
	@Transactional
	public AttndIpConfigModel saveAccessAllowIpConfig(Long companyId, AttndIpConfigModel model) {
		getCompany(companyId);
		// Attendance and timeline settings share saveIps and getIps and differ only in the name
		// prefix. "attnd" gives the ATTENDANCE rows "attnd_ip_use" and "attnd_ips".
		saveIps(companyId, "attnd", model.isUse(), model.getIps());
		return getAccessAllowIpConfig(companyId);
	}

	public AttndIpConfigModel getAccessAllowIpConfig(Long companyId) {
		getCompany(companyId);
		AttndIpConfigModel model = new AttndIpConfigModel();
		model.setUse(isOn(companyId, ConfigType.ATTENDANCE, "attnd_ip_use", false));
		model.setIps(getIps(companyId, "attnd"));
		return model;
	}

	/** Where timeline records may be made from (ATTENDANCE "timeline_ip_use", "timeline_ips"). */
	@Transactional
	public TimelineAccessIpConfigModel saveTimelineAccessAllowIpConfig(Long companyId, TimelineAccessIpConfigModel model) {
		getCompany(companyId);
		saveIps(companyId, "timeline", model.isUse(), model.getIps());
		return getTimelineAccessAllowIpConfig(companyId);
	}

	public TimelineAccessIpConfigModel getTimelineAccessAllowIpConfig(Long companyId) {
		getCompany(companyId);
		TimelineAccessIpConfigModel model = new TimelineAccessIpConfigModel();
		model.setUse(isOn(companyId, ConfigType.ATTENDANCE, "timeline_ip_use", false));
		model.setIps(getIps(companyId, "timeline"));
		return model;
	}

	private static final Pattern ADDRESS = Pattern.compile("[0-9A-Fa-f.:]+\\*?");

	private void saveIps(Long companyId, String prefix, boolean use, List<String> ips) {
		List<String> entries = new ArrayList<>();
		// A null list or null entries count as empty, and blank entries are skipped. Every entry
		// is checked before anything is written, so one bad address leaves both the switch and the
		// list as they were.
		for (String ip : ips == null ? new ArrayList<String>() : ips) {
			String entry = ip == null ? "" : ip.trim();
			if (entry.isEmpty()) {
				continue;
			}
			if (!ADDRESS.matcher(entry).matches()) {
				throw new BadRequestException("not an address: " + entry);
			}
			entries.add(entry);
		}
		saveSwitch(companyId, ConfigType.ATTENDANCE, prefix + "_ip_use", use);
		save(companyId, ConfigType.ATTENDANCE, prefix + "_ips", String.join(",", entries));
	}

	private List<String> getIps(Long companyId, String prefix) {
		String value = getValue(companyId, ConfigType.ATTENDANCE, prefix + "_ips");
		// Splits on commas, trims each part and drops empty ones, undoing the join in saveIps.
		return value == null ? new ArrayList<>()
				: Arrays.stream(value.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).collect(Collectors.toList());
	}

	/** The clock-in settings of the user's company for the mobile app: where timeline records may be made from. */
	public TimelineGroupConfigSimpleModel getTimeGroupConfigforMobile(Long userId) {
		// A null id or an unknown user gives NotFoundException. The settings are those of the
		// user's company, read through getTimelineAccessAllowIpConfig.
		User user = userId == null ? null : userRepository.findOne(userId);
		if (user == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		TimelineAccessIpConfigModel ipConfig = getTimelineAccessAllowIpConfig(user.getCompanyId());
		TimelineGroupConfigSimpleModel model = new TimelineGroupConfigSimpleModel();
		model.setAccessIpUse(ipConfig.isUse());
		model.setAccessIps(ipConfig.getIps());
		return model;
	}
}
