/*
 * Builds the model data shared by the login pages: the list of companies, the app download link
 * for the requesting device, the map of translated login texts, an optional https redirect string
 * and the default company for a domain. Every method either fills the given Spring Model or
 * returns a value for a subclass's handler to use, and none of them renders a view. The translated
 * texts are read through the message helper inherited from FrontController, while the company data
 * comes from CompanyService and the locale and brand settings come from ConfigProvider.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.util.PageUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.GoMobileDownloadLinkHelper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.util.CompanyComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.ui.Model;

/**
 * 로그인페이지
 */
public class LoginFrontController extends FrontController {
	/**
	 * Used only in setLoginI18nPropertiesToModel, to dump the message map at debug level.
	 */
	private static final Logger log = LoggerFactory.getLogger(LoginFrontController.class);

	@Autowired
	CompanyService companyService;

	@Autowired
	ConfigWebService configWebService;

	@Autowired
	ConfigProvider configProvider;

	@Autowired
	private GoMobileDownloadLinkHelper mobileDownloadLinkHelper;

	/**
	 * String.equals is case-sensitive, so makeRedirectURL matches only the exact lowercase scheme
	 * "http".
	 */
	private static final String HTTP = "http";
	private static final String REDIRECT_HTTPS = "redirect:https://";
	/**
	 * Compared with the constant on the left, so a null brand name from ConfigProvider falls to
	 * the default logo text instead of throwing.
	 */
	private static final String TMS_BRAND_NAME = "TMS";

	/**
	 * Each company becomes a small map with keys name, id (as a string), loginIdLabel and
	 * loginIdSaveLabel. The two label values come from fixed message keys, so they are the same
	 * for every entry and resolve in the request's locale.
	 */
	protected void setDomainCompaniesToModel(Model model) {
		List<HashMap<String, String>> companies = new ArrayList<HashMap<String, String>>();
		// Only the single page described by PageUtil.createDefaultPage is fetched, so companies
		// beyond that page never reach the model.
		Page<Company> page = companyService.getAllCompanies(PageUtil.createDefaultPage());
		HashMap<String, String> company;
		for(Company entity : page.getContent()) {
			company = new HashMap<String, String>();
			company.put("name", entity.getName());
			company.put("id", entity.getId().toString());
			company.put("loginIdLabel", messageSourceHelper.getMessage("login.label.account"));
			company.put("loginIdSaveLabel", messageSourceHelper.getMessage("login.label.save.account"));
			companies.add(company);
		}

		// The attribute is set even when the page is empty, so the view receives an empty list
		// rather than no "companies" entry.
		model.addAttribute("companies", companies);
	}

	@Override
	protected void setDownloadLink(final Model model, final HttpServletRequest request) {
		// Any request not detected as Android, desktop browsers included, takes the iOS branch.
		final boolean isAndroid = WebUtil.isAndroid(request);
		if (isAndroid) {
			model.addAttribute("os", "ANDROID");
			model.addAttribute("downloadLink", mobileDownloadLinkHelper.getAndroidDownloadUrl(request));
		} else {
			model.addAttribute("os", "IOS");
			model.addAttribute("downloadLink", mobileDownloadLinkHelper.getIphoneDownloadUrl(request));
			// marketType is added only on the iOS branch, so templates must tolerate its absence
			// for Android.
			model.addAttribute("marketType", mobileDownloadLinkHelper.getDeviceMarketType(request));
		}
	}

	// system관리자 계열 로그인 페이지용 메서드
	protected void setDomainCompaniesToModelForSystemAdmin(Model model) {
		// The body matches setDomainCompaniesToModel line for line, so a change to the shape of a
		// company entry must be made in both methods.
		List<HashMap<String, String>> companies = new ArrayList<HashMap<String, String>>();
		Page<Company> page = companyService.getAllCompanies(PageUtil.createDefaultPage());
		HashMap<String, String> company;
		for(Company entity : page.getContent()) {
			company = new HashMap<String, String>();
			company.put("name", entity.getName());
			company.put("id", entity.getId().toString());
			company.put("loginIdLabel", messageSourceHelper.getMessage("login.label.account"));
			company.put("loginIdSaveLabel", messageSourceHelper.getMessage("login.label.save.account"));
			companies.add(company);
		}

		model.addAttribute("companies", companies);
	}

	protected void setLoginI18nPropertiesToModel(Model model) {
		// A LinkedHashMap keeps the keys in insertion order, which is also the order the debug log
		// below prints them in. The whole map is exposed as the single model attribute "lang".
		Map<String, String> langs = new LinkedHashMap<String, String>();

		langs.put("loginBoxMsg", messageSourceHelper.getMessage("login.title"));
		langs.put("description", messageSourceHelper.getMessage("login.description"));
		langs.put("confirm", messageSourceHelper.getMessage("common.button.confirm"));
		langs.put("cancel", messageSourceHelper.getMessage("common.button.cancel"));
		langs.put("loginId", messageSourceHelper.getMessage("login.label.email"));
		langs.put("password", messageSourceHelper.getMessage("login.label.password"));
		langs.put("secureLogin", messageSourceHelper.getMessage("login.option.secure"));
		langs.put("loginLanguage", messageSourceHelper.getMessage("login.option.language"));
		langs.put("saveLoginId", messageSourceHelper.getMessage("login.label.save.account"));
		langs.put("concurrent_logout_message", messageSourceHelper.getMessage("login.message.concurrent_logout_message"));
		langs.put("loginLockMessage", messageSourceHelper.getMessage("login.message.login_lock"));
		langs.put("selectCompany", messageSourceHelper.getMessage("login.label.select_company"));
		langs.put("showCompanies", messageSourceHelper.getMessage("login.label.show_companies"));
		langs.put("showMore", messageSourceHelper.getMessage("login.label.show_more"));
		langs.put("nullNotice", messageSourceHelper.getMessage("login.message.null_notice"));
		langs.put("sleepingUserTitle", messageSourceHelper.getMessage("login.label.sleeping_user"));
		langs.put("sleepingUserDesc", messageSourceHelper.getMessage("login.message.sleeping_user"));
		langs.put("wakeup", messageSourceHelper.getMessage("login.label.wakeup"));
		langs.put("domainName", messageSourceHelper.getMessage("login.label.domainname"));
		langs.put("account", messageSourceHelper.getMessage("login.label.account"));
		langs.put("passwordConfirm", messageSourceHelper.getMessage("login.message.password"));
		langs.put("adviceChangePassword", messageSourceHelper.getMessage("login.message.change_password"));
		langs.put("changeNow", messageSourceHelper.getMessage("login.message.change_now"));
		langs.put("changeLater", messageSourceHelper.getMessage("login.message.change_later"));
		langs.put("passwordFind", messageSourceHelper.getMessage("login.message.password.find"));
        langs.put("passwordFindDesc1", messageSourceHelper.getMessage("login.message.password.find.desc1"));
        langs.put("passwordFindDesc2", messageSourceHelper.getMessage("login.message.password.find.desc2"));
        langs.put("externalEmailEmpty", messageSourceHelper.getMessage("login.message.external.empty"));
        langs.put("next", messageSourceHelper.getMessage("login.message.next"));
        langs.put("close", messageSourceHelper.getMessage("smart-editor.close"));
        langs.put("externalEmail", messageSourceHelper.getMessage("login.message.external.email"));
        langs.put("tmpPasswordTitle", messageSourceHelper.getMessage("login.message.tmp.password.success"));
        langs.put("tmpPasswordDesc", messageSourceHelper.getMessage("login.message.tmp.password.desc"));
        langs.put("downloadDescription", messageSourceHelper.getMessage("mobile-app-install.description"));
        langs.put("linkDescription", messageSourceHelper.getMessage("mobile-app-link.description"));
		langs.put("inputExternalEamil", messageSourceHelper.getMessage("login.message.input.external.email"));
		langs.put("inputAccount", messageSourceHelper.getMessage("login.message.input.account"));
		langs.put("inputCaptcha", messageSourceHelper.getMessage("login.message.input.captcha"));
		langs.put("imageRefresh", messageSourceHelper.getMessage("login.message.refresh"));
		langs.put("descriptionCaptcha", messageSourceHelper.getMessage("login.message.captcha.description"));
		langs.put("inputWrongCaptcha", messageSourceHelper.getMessage("login.message.captcha.insert.wrong"));
		langs.put("appDownload", messageSourceHelper.getMessage("mobile-app-install.download"));

		// Install Messages
		Locale installedLocale = configProvider.getInstalledLocale();
		// These lookups pass the installed locale explicitly. For example, "loginBoxMsg" and
		// "title" both read login.title, but the first follows the request's locale and the second
		// the locale the system was installed with, so the two can differ. From "passwordNotMatch"
		// onward the code returns to the request's locale.
		langs.put("title", messageSourceHelper.getMessage(installedLocale, "login.title"));
		langs.put("start", messageSourceHelper.getMessage(installedLocale, "install.start"));
		langs.put("license", messageSourceHelper.getMessage(installedLocale, "install.registration.license"));
		langs.put("domain", messageSourceHelper.getMessage(installedLocale, "install.registration.domain"));
		langs.put("site", messageSourceHelper.getMessage(installedLocale, "install.registration.site"));
		langs.put("done", messageSourceHelper.getMessage(installedLocale, "install.done"));
		langs.put("welcome", messageSourceHelper.getMessage(installedLocale, "install.welcome"));
		langs.put("welcomeMessage", messageSourceHelper.getMessage(installedLocale, "install.welcome.message"));
		langs.put("passwordNotMatch", messageSourceHelper.getMessage("login.message.invalid_login_info"));
		langs.put("keepLogin", messageSourceHelper.getMessage("mobile-login.keep.login"));
		langs.put("pcVersion", messageSourceHelper.getMessage("mobile-login.pc.version"));
		langs.put("loginIdLabel", messageSourceHelper.getMessage("login.label.account"));
		langs.put("iphoneCookieDisableMsg", messageSourceHelper.getMessage("login.cookie.iphone.disable"));
		langs.put("androidCookieDisableMsg", messageSourceHelper.getMessage("login.cookie.android.disable"));
		langs.put("simpleLoginDesc", messageSourceHelper.getMessage("login.simple.desc"));

		// The dump happens before "unauthenticatedConcurrent" and "logoTitle" are added, so those
		// two entries never appear in this log line.
		if(log.isDebugEnabled())
			log.debug("messages related login: " + langs);

		langs.put("unauthenticatedConcurrent", messageSourceHelper.getMessage("common.unauthenticated.concurrent"));

		// Only a brand name of exactly "TMS" selects login.logo.tms. Any other value, null
		// included, gets login.logo.daouoffice.
		if(TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
			langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.tms"));
		} else {
			langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.daouoffice"));
		}

		model.addAttribute("lang", langs);
	}

	/**
	 * scheme 파라미터가 http 이면서 isSSL이 true인 경우 https로의 redirect 문자열을 만든다.
	 * 조건에 부합하지 않으면 null return
	 * @param isSSL 사용자가 설정한 ssl use
	 * @param scheme request scheme
	 * @param domainName 요청한 domain name
	 * @param requestURI redirect 할때 사용될 request URI
	 * @return redirect String
	 */
	protected String makeRedirectURL(boolean isSSL, String scheme, String domainName, String requestURI) {
		if (isSSL && scheme.equals(HTTP)) {
			return REDIRECT_HTTPS + domainName + requestURI;
		}
		return null;
	}

	/**
	 * 도메인별로 회사(워크스페이스)를 조회하고, 기본으로 보여줘야 하는 회사를 감지한다.
	 * @param domainName 도메인 명
	 * @return 감지된 회사, 회사를 찾지 못하면 null
	 */
	protected Company detectCompany(final String domainName) {
		// The list returned by the service is sorted in place, and the CompanyComparator order
		// decides which company becomes the default. After sorting, the first element is the
		// detected company, and an empty result gives null.
		final List<Company> companies = companyService.getCompaniesBySiteUrl(domainName);
		// 페이지 이동시 기본으로 보여줘야 하는 회사 선정
		Collections.sort(companies, new CompanyComparator());
		return companies.isEmpty() ? null : companies.get(0);
	}
}
