package com.evladex.go.core.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.type.InstallState;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.Host;
import com.evladex.go.core.domain.SystemConfig;
import com.evladex.go.core.domain.model.AllianceSystemConfigModel;
import com.evladex.go.core.domain.model.ApnsManagerModel;
import com.evladex.go.core.domain.model.BaseCompanyColorStyle;
import com.evladex.go.core.domain.model.GoogleAnalyticsModel;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.HostRepository;
import com.evladex.go.core.repository.SystemConfigRepository;

/**
 * Reads the system-wide settings kept in the database (go_system_configs), the licence packs the
 * install registered among them, and a company's display settings.
 */
@Service
@Transactional(readOnly = true)
public class ConfigProvider {

	public static final String LICENSE_PACKS = "license_packs";
	public static final String MOBILE_PACK = "MOBILE";
	public static final String ALLIANCE_PACK = "ALLIANCE";
	public static final String APPROVAL_PACK = "APPROVAL";

	@Autowired
	private SystemConfigRepository systemConfigRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private HostRepository hostRepository;

	public String getServiceConfig(String name) {
		SystemConfig config = systemConfigRepository.findOne(name);
		return config == null ? null : config.getValue();
	}

	@Transactional
	public void saveServiceConfig(String name, String value) {
		systemConfigRepository.save(new SystemConfig(name, value));
	}

	private String getServiceConfig(String name, String defaultValue) {
		String value = getServiceConfig(name);
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	private boolean isOn(String name) {
		return "on".equalsIgnoreCase(getServiceConfig(name)) || "true".equalsIgnoreCase(getServiceConfig(name));
	}

	/**
	 * A licence pack counts only when the install registered it.
	 */
	public boolean hasLicensePack(String pack) {
		String packs = getServiceConfig(LICENSE_PACKS);
		return packs != null && Arrays.stream(packs.split(",")).map(String::trim).anyMatch(pack::equalsIgnoreCase);
	}

	public boolean hasMobilePackLicense() {
		return hasLicensePack(MOBILE_PACK);
	}

	public boolean hasApprovalPackLicense() {
		return hasLicensePack(APPROVAL_PACK);
	}

	/** The build id the iOS in-house install manifest names (system setting "ios_plist_build_id"). */
	public String getIOSPlistBuildId() {
		return getServiceConfig("ios_plist_build_id");
	}

	public String getBrandName() {
		return getServiceConfig("brand_name", "GO");
	}

	public String getDefaultDomain() {
		return getServiceConfig("default_domain", "");
	}

	public Locale getInstalledLocale() {
		return Locale.forLanguageTag(getServiceConfig("installed_locale", "en").replace('_', '-'));
	}

	public String getVersion() {
		return getServiceConfig("version", "1.0.0");
	}

	public String getWebRevision() {
		return getServiceConfig("web_revision", "0");
	}

	/**
	 * Stores the revision of the web resources (clients reload them when it changes) and gives it
	 * back; an empty one is refused.
	 */
	@Transactional
	public String setWebRevision(String webRevision) {
		if (StringUtil.isEmpty(webRevision) || webRevision.trim().isEmpty()) {
			throw new IllegalArgumentException("web revision is empty");
		}
		saveServiceConfig("web_revision", webRevision.trim());
		return getWebRevision();
	}

	/** The licence key of the RealGrid component the install registered; null without one. */
	public String getRealGridLicenseKey() {
		return getServiceConfig("realgrid_license_key");
	}

	/** Mail attachments are indexed for search. */
	public boolean isMailAttachSearch() {
		return isOn("mail_attach_search");
	}

	/** The contract text (or its address) users agree to for GPS use. */
	public String getGpsAgreementContract() {
		return getServiceConfig("gps_agreement_contract", "");
	}

	@Transactional
	public void setGpsAgreementContract(String contract) {
		saveServiceConfig("gps_agreement_contract", contract == null ? "" : contract);
	}

	public String getSystemColorStyle() {
		return getServiceConfig("color_style", "default");
	}

	public String getCompanyColorStyle(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.DISPLAY, "color_style");
		return config == null || StringUtil.isEmpty(config.getConfigValue()) ? getSystemColorStyle() : config.getConfigValue();
	}

	public boolean isPasswordSearchFeatureOn() {
		return isOn("password_search");
	}

	public boolean isSessionVerificationOn() {
		return isOn("session_verification");
	}

	public String getOAuthEncryptKey() {
		return getServiceConfig("oauth_encrypt_key");
	}

	@Transactional
	public void setOAuthEncryptKey(String key) {
		saveServiceConfig("oauth_encrypt_key", key);
	}

	/** The hash of the OAuth clients last synced from the OAuth system (see OAuthClientWebService). */
	public String getOAuthClientSyncHash() {
		return getServiceConfig("oauth_client_sync_hash");
	}

	/** A user may pick among the sites (companies) of the same address at login. */
	public boolean useMultiSiteSelect() {
		return isOn("multi_site_select");
	}

	/** Chat spans the sites (companies) of the same address. */
	public boolean useMultiSiteChat() {
		return isOn("multi_site_chat");
	}

	public String getDagsAccessPublicKey() {
		return getServiceConfig("dags_access_public_key");
	}

	@Transactional
	public void setDagsAccessPublicKey(String publicKey) {
		saveServiceConfig("dags_access_public_key", publicKey);
	}

	@Transactional
	public void setDagsHostUrl(String url) {
		saveServiceConfig("dags_host_url", url);
	}

	@Transactional
	public void setDagsHostPort(Integer port) {
		saveServiceConfig("dags_host_port", port == null ? null : String.valueOf(port));
	}

	@Transactional
	public void setDagsHostScheme(String scheme) {
		saveServiceConfig("dags_host_scheme", scheme);
	}

	@Transactional
	public void deleteDagsHostUrl() {
		deleteServiceConfig("dags_host_url");
	}

	@Transactional
	public void deleteDagsHostPort() {
		deleteServiceConfig("dags_host_port");
	}

	@Transactional
	public void deleteDagsHostScheme() {
		deleteServiceConfig("dags_host_scheme");
	}

	private void deleteServiceConfig(String name) {
		if (systemConfigRepository.exists(name)) {
			systemConfigRepository.delete(name);
		}
	}

	/**
	 * The alliance system is on only with its licence pack and the switch on.
	 */
	public AllianceSystemConfigModel getAllianceSystemConfig() {
		String ips = getServiceConfig("alliance_system_ips", "");
		return new AllianceSystemConfigModel(hasLicensePack(ALLIANCE_PACK) && isOn("alliance_system"),
				Arrays.stream(ips.split(",")).map(String::trim).filter(StringUtil::isNotEmpty).toArray(String[]::new));
	}

	// ---- settings the admin console changes ----

	private static final ObjectMapper JSON = new ObjectMapper();

	/** The ECD (electronic document) setting text. */
	public String getEcdConfig() {
		return getServiceConfig("ecd_config", "");
	}

	@Transactional
	public String setEcdConfig(String ecdConfig) {
		saveServiceConfig("ecd_config", ecdConfig == null ? "" : ecdConfig);
		return getEcdConfig();
	}

	public BaseCompanyColorStyle getCompaniesColorStyle() {
		BaseCompanyColorStyle model = new BaseCompanyColorStyle();
		model.setColorStyle(getSystemColorStyle());
		return model;
	}

	/** Sets the color style of the sites that pick none; an empty one is refused. */
	@Transactional
	public BaseCompanyColorStyle setCompaniesColorStyle(BaseCompanyColorStyle model) {
		if (model == null || StringUtil.isEmpty(model.getColorStyle()) || !model.getColorStyle().matches("[A-Za-z0-9_-]+")) {
			throw new IllegalArgumentException("bad color style");
		}
		saveServiceConfig("color_style", model.getColorStyle());
		return getCompaniesColorStyle();
	}

	/** The TMW folder settings as JSON; empty when none. */
	public String getTMWConfig() {
		return getServiceConfig("tmw_config", "");
	}

	/** The TMW servers as a JSON list; empty when none. */
	/** Whether pages offer the ActiveX uploader (system setting "activex_uploader" on). */
	public boolean useActiveXUploader() {
		return "on".equalsIgnoreCase(getServiceConfig("activex_uploader"));
	}

	public String getTMWServerInfo() {
		return getServiceConfig("tmw_server_info", "");
	}

	@Transactional
	public void saveTMWConfig(String json) {
		saveServiceConfig("tmw_config", json);
	}

	@Transactional
	public void saveTMWServerInfo(String json) {
		saveServiceConfig("tmw_server_info", json);
	}

	/** Each company's Google Analytics tracking id (system setting "google_analytics", a JSON list). */
	public List<GoogleAnalyticsModel> getCompaniesGoogleConfig() {
		String json = getServiceConfig("google_analytics", "[]");
		try {
			return JSON.readValue(json, new TypeReference<List<GoogleAnalyticsModel>>() {
			});
		} catch (IOException e) {
			throw new IllegalStateException("bad google_analytics setting", e);
		}
	}

	@Transactional
	public void setCompaniesGoogleConfig(List<GoogleAnalyticsModel> models) {
		saveServiceConfig("google_analytics", toJson(models == null ? new ArrayList<>() : models));
	}

	private static String toJson(Object value) {
		try {
			return JSON.writeValueAsString(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps the APNs certificate (Base64) and its password the install pushes with. */
	@Transactional
	public void setApnsCertification(ApnsManagerModel model) {
		if (model == null || StringUtil.isEmpty(model.getCertification())) {
			throw new BadRequestException("no certificate");
		}
		model.setRegisteredAt(new Date());
		saveServiceConfig("apns_certification", toJson(model));
	}

	/** The APNs certificate's file name, environment and registration time (never its content or password). */
	public ApnsManagerModel getApnsCertificationInfo() {
		String json = getServiceConfig("apns_certification");
		ApnsManagerModel info = new ApnsManagerModel();
		if (StringUtil.isEmpty(json)) {
			return info;
		}
		try {
			ApnsManagerModel stored = JSON.readValue(json, ApnsManagerModel.class);
			info.setFileName(stored.getFileName());
			info.setEnvironment(stored.getEnvironment());
			info.setRegisteredAt(stored.getRegisteredAt());
			return info;
		} catch (IOException e) {
			throw new IllegalStateException("bad apns_certification setting", e);
		}
	}

	/** The messenger the install uses ("default" unless set). */
	public String getMessengerType() {
		return getServiceConfig("messenger_type", "default");
	}

	@Transactional
	public void saveMessengerType(String type) {
		if (StringUtil.isEmpty(type) || !type.matches("[A-Za-z0-9_-]+")) {
			throw new BadRequestException("bad messenger type: " + type);
		}
		saveServiceConfig("messenger_type", type);
	}

	public boolean useChatBotService() {
		return isOn("chatbot_service");
	}

	@Transactional
	public void setUseChatBotService(boolean use) {
		saveServiceConfig("chatbot_service", use ? "on" : "off");
	}

	public boolean useOpenApiService() {
		return isOn("openapi_service");
	}

	@Transactional
	public void setUseOpenApiService(boolean use) {
		saveServiceConfig("openapi_service", use ? "on" : "off");
	}

	/** Sites are created and changed by the system that controls them (once on, it stays on). */
	public boolean isSiteControlOptionOn() {
		return isOn("site_control_option");
	}

	@Transactional
	public void setSiteControlOptionOn() {
		saveServiceConfig("site_control_option", "on");
	}

	/** Whether the company runs its imports as admin jobs it can follow (SITE setting "admin_job", on by default). */
	public boolean hasAdminJobOption(Long companyId) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, "admin_job");
		return config == null || !"off".equalsIgnoreCase(config.getConfigValue());
	}

	/** Where the install stands ("ready" until the install says otherwise). */
	public String getInstallState() {
		return getServiceConfig("install_state", InstallState.READY.getState());
	}

	/** Whether two users of a company may share an employee number ("on"/"off"). */
	public String getAllowDuplicateEmpNum() {
		return getServiceConfig("allow_duplicate_emp_num", "off");
	}

	/** The locale the install was made in, as the setting holds it. */
	public String getInstallLocale() {
		return getServiceConfig("installed_locale", "en");
	}

	/** The id of the host registered under the name; null if none. */
	public String getHostIdByName(String hostName) {
		Host host = hostName == null ? null : hostRepository.findFirstByHostNameIgnoreCase(hostName);
		return host == null ? null : host.getHostId();
	}

	public int getWebadminPort() {
		return toInt(getServiceConfig("webadmin_port"), 8081);
	}

	public int getInternalPort() {
		return toInt(getServiceConfig("internal_port"), 8080);
	}

	private static int toInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public String getKakaoJavascriptAppkey() {
		return getServiceConfig("kakao_javascript_appkey");
	}

	@Transactional
	public void setKakaoJavascriptAppkey(String appkey) {
		saveServiceConfig("kakao_javascript_appkey", appkey);
	}

	/** Uploaded files are scanned for viruses (system setting "attach_virus_scan", off by default). */
	public boolean getUseAttachFileVirusScan() {
		return isOn("attach_virus_scan");
	}
}
