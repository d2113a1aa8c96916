/*
 * Serves the pages around sign-in: the root redirect, full and simple login forms, token login,
 * password init, change and find, OTP login and reset, certificate pages, logout, the unauthorized
 * page and the mobile app install page. Most GET handlers fill a Spring Model through private
 * setters with localized label maps under "lang", login images chosen per company, locale choices
 * and license or feature flags, then return a view name or a redirect. Many paths end in showRoot,
 * which sends an authenticated user with a session to the initial menu URL and anyone else to
 * /login. tokenLogin and accessConfirm follow a returnUrl only when isSameHostUrl accepts it. The
 * password pages read the session user's id and name, so they expect a logged-in session.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.BaseException;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.component.AuthenticateManager;
import com.evladex.go.core.component.GoMobileDownloadLinkHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.Notice;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.core.service.NoticeService;
import com.evladex.go.core.service.OTPLoginService;
import com.evladex.go.core.service.OtpAdminService;
import com.evladex.go.core.service.UserIntegrationService;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.service.login.UserLoginService;
import com.evladex.go.core.service.login.UserLoginWebService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Registered under the bean name "loginFrontController", so lookups by that name resolve to this
 * class.
 */
@Controller("loginFrontController")
public class LoginController extends LoginFrontController {

	private static final Logger log = LoggerFactory.getLogger(LoginController.class);
	/**
	 * Milliseconds that accessConfirm waits before it answers.
	 */
	private static final int SLEEP_500 = 500;
	private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(LoginController.class);
	/**
	 * Compared case-sensitively with configProvider.getBrandName() to pick the TMS images and logo
	 * title instead of the default ones.
	 */
	private static final String TMS_BRAND_NAME = "TMS";

	@Autowired
	private AuthenticateManager authManager;
	
	@Autowired
	private MessageSourceHelper messageHelper;

	@Autowired
	private UserLoginService loginService;
	
	@Autowired
	private MenuConfigService menuConfigService;

	@Autowired
	private ConfigProvider configProvider;
	
	@Autowired
	private GoMobileDownloadLinkHelper mobileDownloadLink;
	
	@Autowired
	private UserLoginWebService userLoginWebService;
	
	@Autowired
	private OTPLoginService otpLoginService;
	
	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserPasswordInquiryService passwordService;


	@Autowired
	private NoticeService noticeService;

	@Autowired
	private OtpAdminService otpAdminService;
	
	@Autowired
	private UserIntegrationService userIntegrationService;

	@RequestMapping(value = "/", method = RequestMethod.GET)
	public RedirectView showRoot(HttpServletRequest request) {
		// Both branches set the URL and the context-relative flag on this one view before it is
		// returned.
		RedirectView redirectView = new RedirectView();
		
		boolean mobile = DeviceUtil.isMobile(request);
		
		// 로그인 환경에서 로그인할 때는 menuUrl로 이동
		SessionUser sessUser = this.getSessionUser();
		// Both checks must hold: an authenticated context without a SessionUser still goes to
		// /login.
		if (authManager.isAuthenticated() && sessUser != null) {
			// The menu URL depends on company, user and device type, so mobile and desktop users
			// can land on different start pages.
			redirectView.setUrl(menuConfigService.getInitMenuUrl(sessUser.getCompanyId(), this.getSessionUserId(), mobile));
			// The menu URL is used as given, without the servlet context path in front of it.
			redirectView.setContextRelative(false);
		} else {
			// Context-relative, so the context path is put in front of /login.
			redirectView.setUrl("/login");
			redirectView.setContextRelative(true);
		}

		return redirectView;
	}

	@RequestMapping(value = "/mobile-app-install", method = RequestMethod.GET)
	public String mobileAppInstall(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		model.addAttribute("title", messageHelper.getMessage("mobile-app-install.title"));
		model.addAttribute("subject", messageHelper.getMessage("mobile-app-install.subject"));
		model.addAttribute("desc", messageHelper.getMessage("mobile-app-install.desc"));
		model.addAttribute("download", messageHelper.getMessage("mobile-app-install.download"));
		model.addAttribute("gopc", messageHelper.getMessage("mobile-app-install.gopc"));
		model.addAttribute("iphone", mobileDownloadLink.getIphoneDownloadUrl(request));
		model.addAttribute("android", mobileDownloadLink.getAndroidDownloadUrl(request));
		// This also calls setDefaultInfo and sets "iphone" to the same URL that was added on the
		// line above.
		setMobileDownLoadLink(request, model);
		return "/mobile-app-install";
	}

	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public String showLoginForm(final HttpServletRequest request, final Model model) {
		logger.debug("entered login controller");

		// makeRedirectURL always receives false here, whatever the request scheme is.
		boolean isSSL = false;
		final String scheme = request.getScheme();
		final String domainName = request.getServerName();

		final String requestURI = request.getRequestURI();
		String redirectURL = makeRedirectURL(isSSL, scheme, domainName, requestURI);
		// A non-null result is returned at once as the view name, so in that case no model
		// attribute is set.
		if (redirectURL != null) {
			return redirectURL;
		}
		
		// May be null; it reaches the model as "selectedLocale" unchanged, while "currentLocale"
		// comes from the resolved locale.
		String lang = request.getParameter("lang");

		final Company company = detectCompany(domainName);

		setDefaultInfo(model, false);
		setImagesToModel(model, company);
		setLocaleInfosToModel(model, lang);
		setPcLicense(model);
		setLoginI18nPropertiesToModel(model);
		setVersion(model);
		setBrandName(model);
		setColorStyle(model);
		setPasswordSearchFeature(model);
		setDownloadLink(model, request);
		model.addAttribute("company", company);
		

		// The mobile view needs both a mobile device and the mobile pack license; a mobile browser
		// without the license gets the desktop form, and only that form loads the front notice.
		if (DeviceUtil.isMobile(request) && configProvider.hasMobilePackLicense()) {
			setDownloadLink(model, request);
			return "/m_login";
		} else {
			setFrontNotice(model);
			return "/login";
		}
	}

	/**
	 * Same preparation as showLoginForm, but it adds no download link and no front notice, and it
	 * renders "/simpleLogin" for the desktop case.
	 */
	@RequestMapping(value = "/simplelogin", method = RequestMethod.GET)
	public String showSimpleLoginForm(final HttpServletRequest request, final Model model) {
		logger.debug("entered login controller");

		boolean isSSL = false;
		final String scheme = request.getScheme();
		final String domainName = request.getServerName();

		final String requestURI = request.getRequestURI();
		String redirectURL = makeRedirectURL(isSSL, scheme, domainName, requestURI);
		if (redirectURL != null) {
			return redirectURL;
		}
		
		String lang = request.getParameter("lang");

		final Company company = detectCompany(domainName);

		setDefaultInfo(model, false);
		setImagesToModel(model, company);
		setLocaleInfosToModel(model, lang);
		setPcLicense(model);
		setLoginI18nPropertiesToModel(model);
		setVersion(model);
		setBrandName(model);
		setColorStyle(model);
		setPasswordSearchFeature(model);
		model.addAttribute("company", company);
		

		if (DeviceUtil.isMobile(request) && configProvider.hasMobilePackLicense()) {
			return "/m_login";
		} else {
			return "/simpleLogin";
		}
	}

	@RequestMapping(value = "tokenlogin", method = RequestMethod.GET)
	public RedirectView tokenLogin(final HttpServletResponse response, final HttpServletRequest request,
			@RequestParam(value = "token", required = true) final String token,
			@RequestParam(value = "companyId", required = true) final Long companyId,
			@RequestParam(value = "returnUrl", required = false) final String returnUrl,
			@RequestParam(value = "pcVersion", required = false, defaultValue = "false") final boolean pcVersion) {
		// Any BaseException from the token check ends the request at showRoot; that redirect leads
		// to /login unless the session is already authenticated.
		try {
			userLoginWebService.loginWithToken(request, token, companyId);
		} catch (BaseException e) {
			return showRoot(request);
		}

		// The PC-version cookie is written only after a successful token login.
		if (pcVersion) {
			WebUtil.addPcVersionCookie(response);
		}

		if (StringUtil.isEmpty(returnUrl) || !isSameHostUrl(returnUrl, request)) {
			return showRoot(request);
		} else {
			return new RedirectView(returnUrl);
		}
	}

	@RequestMapping(value = "/findPassword", method = RequestMethod.GET)
	public String showFindPassword(HttpServletRequest request, Model model) {
		setFindPasswordInitI18n(model);
		setDefaultInfo(model, false);
		return "/m_findPassword";
	}

	@RequestMapping(value = "/passwordInit", method = RequestMethod.GET)
	public String showPasswordInitAtFirstLogin(final Model model) {
		setDefaultInfo(model, false);
		setImagesToModel(model, null);
		setPasswordInitI18n(model);
		setSyncPwUsable(model);
		model.addAttribute("actionUrl", "api/passwordInit");
		return "/passwordInit";
	}

	@RequestMapping(value = "/passwordChange", method = RequestMethod.GET)
	public String showPasswordChange(final Model model) {
		setDefaultInfo(model, false);
		setImagesToModel(model, null);
		setPasswordChangeI18n(model);
		setSyncPwUsable(model);

		// The password counts as forced if a forced change is flagged for the user. Otherwise an
		// expired password forces it only when the company policy says so. For example, not
		// flagged, expired and policy false gives false, and the "later" option stays possible.
		boolean passwordForcedChange = passwordService.checkPasswordChangeForced(this.getSessionUserId(), this.getSessionCompanyId());

		if (!passwordForcedChange && passwordService.checkPasswordExpired(this.getSessionUserId(), getSessionCompanyId())) {
			passwordForcedChange = passwordService.checkChangeForcedWhenPasswordExpired(getSessionCompanyId());
		}

		model.addAttribute("passwordForcedChange", passwordForcedChange);
		return "/passwordChange";
	}

	@RequestMapping(value = "/accessConfirm", method = RequestMethod.GET)
	public String accessConfirm(@RequestParam("returnUrl") String returnUrl) {
		// The request always waits SLEEP_500 ms before it answers; an interrupt is only logged and
		// the redirect still happens.
		try {
			Thread.sleep(SLEEP_500);
		} catch (InterruptedException e) {
			log.warn("Thread.sleep(..)", e);
		}
		// The handler takes no request parameter, so the current request is read from the
		// thread-bound RequestContextHolder to get the server name.
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		if (!isSameHostUrl(returnUrl, request)) {
			return "redirect:/";
		}
		return "redirect:" + returnUrl;
	}

	/**
	 * Accepts a URL that stays on this server. Empty gives false. Paths starting with "/" are
	 * accepted unless the second character is '/', '\\', a control character or whitespace, so
	 * "/home" passes and "//host" or "/\\host" fail. Other values are parsed as a URI.
	 */
	private boolean isSameHostUrl(String url, HttpServletRequest request) {
		if (StringUtil.isEmpty(url)) {
			return false;
		}
		if (url.startsWith("/")) {
			if (url.length() == 1) {
				return true;
			}
			char next = url.charAt(1);
			// Rejecting these keeps the value a path on the current host and not a
			// protocol-relative URL such as "//example.org".
			return next != '/' && next != '\\' && !Character.isISOControl(next) && !Character.isWhitespace(next);
		}
		try {
			URI uri = new URI(url);
			// A URI with neither scheme nor authority is relative, such as "home?tab=1", and is
			// accepted.
			if (uri.getScheme() == null && uri.getRawAuthority() == null) {
				return true;
			}
			String scheme = uri.getScheme();
			String host = uri.getHost();
			// An absolute URL needs the http or https scheme and a host equal, ignoring case, to
			// request.getServerName(). A scheme such as "mailto:" or "javascript:" gives false.
			return scheme != null && host != null
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& host.equalsIgnoreCase(request.getServerName());
		} catch (URISyntaxException e) {
			// A string that does not parse as a URI gives false, so the callers fall back to the
			// root.
			return false;
		}
	}

	@RequestMapping(value = "/otpLogin", method = RequestMethod.GET)
	public String showOTPLogin(HttpServletRequest request, final Model model) {
		setDefaultInfo(model, false);
		setImagesToModel(model, null);
		setOTPLoginI18n(model);
		model.addAttribute("actionUrl", "api/otpLogin");

		// The model is filled before this check, but a user without OTP enabled is redirected to
		// the root instead of the OTP form.
		if(!otpLoginService.isOTPEnabled(this.getSessionUserId())) {
			return "redirect:/";
		}

		// As on the login form, the mobile view needs both a mobile device and the mobile pack
		// license.
		if (DeviceUtil.isMobile(request) && configProvider.hasMobilePackLicense()) {
			return "/m_otpLogin";
		} else {
			return "/otpLogin";
		}
	}


	/**
	 * The three registration variants all render "/certRegist" and differ only in the texts that
	 * setCertI18n chooses from the type string.
	 */
	@RequestMapping(value = "/certRegist", method = RequestMethod.GET)
	public String showCertRegist(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		setCertI18n(model, "/certRegist");

		return "/certRegist";
	}

	@RequestMapping(value = "/certExpireRegist", method = RequestMethod.GET)
	public String showCertExpireRegist(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		setCertI18n(model, "/certExpireRegist");

		return "/certRegist";
	}

	@RequestMapping(value = "/certReRegist", method = RequestMethod.GET)
	public String showCertUpdate(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		setCertI18n(model, "/certReRegist");

		return "/certRegist";
	}

	@RequestMapping(value = "/certInstall", method = RequestMethod.GET)
	public String showCertInstall(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		setCertI18n(model, "/certInstall");

		return "/certInstall";
	}

	/**
	 * Mapped without a method restriction, so any HTTP method logs out. The redirect to the root
	 * then leads to /login once the session is no longer authenticated.
	 */
	@RequestMapping("/logout")
	public String logout() {
		loginService.logout();
		return "redirect:/";
	}

	@RequestMapping(value = "/unauthorized", method = RequestMethod.GET)
	public String showUnAuthorized(HttpServletRequest request, Model model) {
		setDefaultInfo(model, false);
		return "unauthorized";
	}

    /**
     * Calls setDefaultInfo again and sets only the iPhone link, overwriting any "iphone" value
     * already in the model.
     */
    private void setMobileDownLoadLink(final HttpServletRequest request, final Model model) {
    	setDefaultInfo(model, false);
    	model.addAttribute("iphone", this.mobileDownloadLink.getIphoneDownloadUrl(request));
    }

	/**
	 * "hasMobilePack" takes the same value as the license check, so views can hide or show
	 * mobile-only options.
	 */
	private void setPcLicense(Model model) {
		if (configProvider.hasMobilePackLicense()) {
			model.addAttribute("hasMobilePack", true);
		} else {
			model.addAttribute("hasMobilePack", false);
		}
	}

	/**
	 * The company id comes from the first source present: the given company, then the session
	 * company, then a pick from all companies. Default images are used only when there is no given
	 * company, no session company and the company list is empty.
	 */
	private void setImagesToModel(Model model, Company company) {
		String defaultDomain = configProvider.getDefaultDomain();
		List<Company> companies = this.companyService.getAllCompanies();

		Long companyId = null;
		if (company != null) {
			companyId = company.getId();
		} else if (getSessionUser() != null && getSessionCompanyId() != null) {
			companyId = getSessionCompanyId();
		} else if (!companies.isEmpty()) {
			// Starts from the first listed company and then takes a company on the default domain
			// when the kept one is on another domain or has a larger id. With ids 5 (other domain),
			// 3 and 7 (default domain), the result is 3. With ids 2 (other domain) and 3 (default
			// domain), it is 3; the first company is kept only when none is on the default domain.
			Company defaultCompany = companies.get(0);
			for(Company isDefaultCompany : CollectionUtil.safe(companies)) {
				if(defaultDomain.equals(isDefaultCompany.getDomainName())) {
					defaultCompany = !defaultDomain.equals(defaultCompany.getDomainName())
							|| defaultCompany.getId() > isDefaultCompany.getId() ? isDefaultCompany : defaultCompany;
				}
			}
			companyId = defaultCompany.getId();
		}


		// The company's display config supplies both images; when no id could be found, the
		// brand-based default images are used.
		if (companyId != null) {
			DisplayConfigModel config = configWebService.getDisplayConfigByCompany(companyId);
			model.addAttribute("middleImage", config.getLoginThumb());
			model.addAttribute("mobileImg", config.getMobileThumb());
		} else {
			setDefaultLoginImage(model);
		}
	}

	private void setDefaultLoginImage(Model model) {
		// Exact, case-sensitive match: a brand name of "tms" takes the default images.
		if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
			model.addAttribute("middleImage", ContextPathHolder.buildContextPath("resources/images/logo_tms_login.png"));
			model.addAttribute("mobileImg", ContextPathHolder.buildContextPath("resources/images/mobile/intro_logo_tms.png"));
		} else {
			model.addAttribute("middleImage", ContextPathHolder.buildContextPath("resources/images/mint_theme/logo_do_login.png"));
			model.addAttribute("mobileImg", ContextPathHolder.buildContextPath("resources/images/mobile/intro_logo_otp.png"));
		}
	}

	private void setLocaleInfosToModel(Model model, String lang) {
		// A locale such as "ko_KR" becomes "ko", while "zh_CN" keeps its region because only ko,
		// ja and en are shortened to two letters.
		String selectedLocale = LocaleContextHolder.getLocale().toString();
		if ((selectedLocale.length() > 2)
				&& (selectedLocale.startsWith("ko") || selectedLocale.startsWith("ja") || selectedLocale.startsWith("en"))) {
			selectedLocale = selectedLocale.substring(0, 2);
		}

		// A LinkedHashMap keeps the insertion order, so the language list shows Korean, English,
		// Japanese, Simplified and Traditional Chinese, then Vietnamese. The keys are "ko", "en",
		// "ja", "zh_CN", "zh_TW" and "vi".
		Map<String, String> availableLocales = new LinkedHashMap<>();
		availableLocales.put(Locale.KOREAN.toString(), "한국어");
		availableLocales.put(Locale.ENGLISH.toString(), "English");
		availableLocales.put(Locale.JAPANESE.toString(), "日本語");
		availableLocales.put(Locale.SIMPLIFIED_CHINESE.toString(), "簡体中文");
		availableLocales.put(Locale.TRADITIONAL_CHINESE.toString(), "繁体中文");
		availableLocales.put(new Locale("vi").toString(), "tiếng Việt");
		
		model.addAttribute("currentLocale", selectedLocale);
		model.addAttribute("selectedLocale", lang);
		model.addAttribute("availableLanguages", availableLocales);
	}

	private void setPasswordSearchFeature(Model model) {
		model.addAttribute("passwordSearch", configProvider.isPasswordSearchFeatureOn());
	}

	/**
	 * Shares its keys with setPasswordChangeI18n where both pages show the same text.
	 * setSyncPwLang then adds the password rule and sync-password entries.
	 */
	private void setPasswordInitI18n(final Model model) {
		Map<String, String> langs = new LinkedHashMap<String, String>();
		langs.put("head_title", messageHelper.getMessage("login.title"));
		langs.put("title", messageHelper.getMessage("pwInit.title"));
		langs.put("desc", messageHelper.getMessage("pwInit.desc"));
		langs.put("new_password", messageHelper.getMessage("pwInit.label.new_password"));
		langs.put("confirm_password", messageHelper.getMessage("pwInit.label.confirm_password"));
		langs.put("submit", messageHelper.getMessage("pwInit.label.submit_button"));
		langs.put("valid_password", messageHelper.getMessage("pwInit.message.valid_passowrd"));
		langs.put("invalid_password", messageHelper.getMessage("pwInit.message.invalid_password"));
		langs.put("password_not_matching", messageHelper.getMessage("pwInit.message.not_matching"));
		langs.put("no_password", messageHelper.getMessage("invalid.password"));

		setSyncPwLang(langs);

		model.addAttribute("lang", langs);
	}

	/**
	 * 비밀번호 찾기 초기화 텍스트 설정
	 * @param model
     */
	private void setFindPasswordInitI18n(final Model model) {
		// The finished map is stored under "lang", the same attribute name the other pages use for
		// their labels.
		Map<String, String> langs = new LinkedHashMap<>();

		langs.put("passwordFindDesc1", messageHelper.getMessage("login.message.password.find.desc1"));
		langs.put("account", messageHelper.getMessage("login.label.account"));
		langs.put("inputAccount", messageSourceHelper.getMessage("login.message.input.account"));
		langs.put("passwordFindDesc2", messageSourceHelper.getMessage("login.message.password.find.desc2"));
		langs.put("externalEmail", messageSourceHelper.getMessage("login.message.external.email"));
		langs.put("passwordFind", messageSourceHelper.getMessage("login.message.password.find"));
		langs.put("inputExternalEamil", messageSourceHelper.getMessage("login.message.input.external.email"));
		langs.put("externalEmailEmpty", messageSourceHelper.getMessage("login.message.external.empty"));
		langs.put("tmpPasswordDesc", messageSourceHelper.getMessage("login.message.tmp.password.desc"));
		langs.put("next", messageSourceHelper.getMessage("login.message.next"));
		langs.put("close", messageSourceHelper.getMessage("smart-editor.close"));
		langs.put("confirm", messageSourceHelper.getMessage("common.button.confirm"));

		model.addAttribute("lang", langs);
	}

	private void setPasswordChangeI18n(final Model model) {
		Map<String, String> langs = new LinkedHashMap<String, String>();
		langs.put("head_title", messageHelper.getMessage("login.title"));
		langs.put("title", messageHelper.getMessage("pwInit.title"));
		langs.put("desc", messageHelper.getMessage("pwChange.desc"));
		langs.put("current_password", messageHelper.getMessage("pwChange.current.password"));
		langs.put("new_password", messageHelper.getMessage("pwInit.label.new_password"));
		langs.put("confirm_password", messageHelper.getMessage("pwInit.label.confirm_password"));
		langs.put("submit", messageHelper.getMessage("pwInit.label.submit_button"));
		langs.put("later", messageHelper.getMessage("pw.change.after.label"));
		langs.put("no_password", messageHelper.getMessage("invalid.password"));
		langs.put("password_not_matching", messageHelper.getMessage("pwInit.message.not_matching"));
		langs.put("server.fail.error.msg", messageHelper.getMessage("server.fail.error.msg"));
		langs.put("passwordChangeDesc1", messageHelper.getMessage("pwInit.passwordChangeDesc1"));
		langs.put("passwordChangeDesc2", messageHelper.getMessage("pwInit.passwordChangeDesc2"));

		setSyncPwLang(langs);

		model.addAttribute("lang", langs);
	}

	/**
	 * Adds to the caller's map in place. It needs a session user, because it reads the user's id
	 * for the password rule text and the user's name for the sync description.
	 */
	private void setSyncPwLang(Map<String, String> langs) {
		langs.put("passwordRule1", passwordService.getPasswordConfigValidation(getSessionUserId()));
		langs.put("passwordRule2", messageHelper.getMessage("pwInit.base.rule2"));
		langs.put("checkUseSyncPw", messageHelper.getMessage("pwInit.check.use.sync.pw.label"));
		langs.put("checkUseSyncPwDesc", messageHelper.getMessage("pwInit.sync.pw.desc", getSessionUser().getName()));
		langs.put("multiSiteNamesLabel", messageHelper.getMessage("pwInit.multi.site.names.label"));
		langs.put("adminContactDesc", messageHelper.getMessage("pwInit.sync.pw.admin.contact"));
	}

	private void setSyncPwUsable(Model model) {
		// Tells the view whether the sync-password option applies to the session user.
		model.addAttribute("syncPwUsable", this.userIntegrationService.isSyncPwUsableUserId(getSessionUserId()));
	}

	private void setOTPLoginI18n(final Model model) {
		Map<String, String> langs = new LinkedHashMap<String, String>();
		langs.put("submit", messageHelper.getMessage("common.button.confirm"));
		langs.put("input_otp", messageHelper.getMessage("otpLogin.label.input.otp"));
		langs.put("invalid_otp", messageHelper.getMessage("otpLogin.message.invalid_otp"));
		langs.put("otp_enabled_guide", messageHelper.getMessage("otpLogin.label.enabled"));
		langs.put("otp_enabled_message", messageHelper.getMessage("otpLogin.message.enabled"));
		langs.put("otp_step_guide", messageHelper.getMessage("otpLogin.label.step"));
		langs.put("otp_msg01", messageHelper.getMessage("otp.login.info.msg01"));
		langs.put("otp_msg02", messageHelper.getMessage("otp.login.info.msg02"));
		langs.put("certification_otp", messageHelper.getMessage("otpLogin.otp.certification"));
		langs.put("confirm", messageHelper.getMessage("common.button.confirm"));
		langs.put("pc_version", messageHelper.getMessage("mobile-login.pc.version"));
		// The brand picks both the OTP image and the logo title, so these two entries always
		// change together.
		if (TMS_BRAND_NAME.equals(configProvider.getBrandName())) {
			langs.put("otpImg", ContextPathHolder.buildContextPath("resources/images/mobile/intro_logo_tms.png"));
			langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.tms"));
		} else {
			langs.put("otpImg", ContextPathHolder.buildContextPath("resources/images/mint_theme/logo_do_login.png"));
			langs.put("logoTitle", messageSourceHelper.getMessage("login.logo.daouoffice"));
		}
		model.addAttribute("lang", langs);
	}

	/**
	 * Matched without regard to case, and any other type falls back to the first-time registration
	 * texts. "/certExpireRegist" and "/certReRegist" share the title and button text and differ
	 * only in the content message.
	 */
	private void setCertI18n(final Model model, String type) {
		Map<String, String> lang = new LinkedHashMap<String, String>();
		if ("/certReRegist".equalsIgnoreCase(type)) {
			lang.put("mainTitle", messageHelper.getMessage("cert.reregist.title"));
			lang.put("content", messageHelper.getMessage("cert.regist.unregist.content"));
			lang.put("buttonText", messageHelper.getMessage("cert.reregist"));
		} else if ("/certExpireRegist".equalsIgnoreCase(type)) {
			lang.put("mainTitle", messageHelper.getMessage("cert.reregist.title"));
			lang.put("content", messageHelper.getMessage("cert.reregist.content"));
			lang.put("buttonText", messageHelper.getMessage("cert.reregist"));
		} else if ("/certInstall".equalsIgnoreCase(type)) {
			lang.put("mainTitle", messageHelper.getMessage("cert.install.title"));
			lang.put("content", messageHelper.getMessage("cert.install.content"));
			lang.put("buttonText", messageHelper.getMessage("admin.activity.action.download"));
		} else { // /certRegist
			lang.put("mainTitle", messageHelper.getMessage("cert.regist.title"));
			lang.put("content", messageHelper.getMessage("cert.regist.content"));
			lang.put("buttonText", messageHelper.getMessage("cert.regist"));
		}
		
		model.addAttribute("lang", lang);
	}

	/**
	 * Puts the available notice's content and id into the model; showLoginForm calls this only for
	 * the desktop login view.
	 */
	private void setFrontNotice(Model model) {
		Notice notice = noticeService.getAvailableFrontNotice();

		model.addAttribute("frontNoticeContent", notice.getContent());
		model.addAttribute("frontNoticeId", notice.getId());
	}
	@RequestMapping(value = "/go/otpLogin/reset", method = RequestMethod.GET)
	public String showOTPReset(@RequestParam("encryptedQuery") String encryptedQuery, Model model) {
		// The encrypted query goes into the model as received, and the OTP admin service then
		// fills the rest of the model from it before "admin/otpReset" is rendered.
		model.addAttribute("encryptedQuery", encryptedQuery);
		otpAdminService.doOtpResetWithModel(encryptedQuery, model);
		return "admin/otpReset";
	}
}
