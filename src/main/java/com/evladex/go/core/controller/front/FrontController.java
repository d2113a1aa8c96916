/*
 * Base controller for rendering pages. It fills a Spring Model with attributes the views read.
 * Subclasses call determineIndex, setDefaultInfo or single setX helpers. Most helpers read the
 * session user or company from BaseController and query the injected services, so what they add
 * depends on whether someone is logged in. determineIndex chooses among three view names by mobile
 * rendering, license and servlet path. The ExceptionHandler methods turn exceptions thrown by
 * subclass handlers into redirects to error paths named by HTTP status.
 */
package com.evladex.go.core.controller.front;

import com.evladex.go.common.exception.MobileNotSupportedException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthenticatedException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.properties.ServiceProperties;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.ContextPathHolder;
import com.evladex.go.common.util.DeviceUtil;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.ClientType;
import com.evladex.go.core.component.GoMobileDownloadLinkHelper;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.controller.api.BaseController;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.TodayBadgeModel;
import com.evladex.go.core.domain.model.UserProfileModel;
import com.evladex.go.core.domain.model.converter.MenuConfigConverter;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.LabFeedbackConfigService;
import com.evladex.go.core.service.MenuConfigWebService;
import com.evladex.go.core.service.MobileAccessService;
import com.evladex.go.core.service.UserIntegrationService;
import com.evladex.go.core.service.UserMobileConifgService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.core.service.WebAccessService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * Front 용도 코드를 담당하는 controller.
 * 주로 화면 렌더링과 관련된 코드를 담당한다.
 */
public class FrontController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(FrontController.class);

    /**
     * Values written to the serviceType attribute by setServiceType: cloud when service admin mode
     * is on, install otherwise.
     */
    protected static final String SERVICE_TYPE_INSTALL = "install";

    protected static final String SERVICE_TYPE_CLOUD = "cloud";

    /**
     * Beans injected by Spring and left protected so subclasses can reuse them; a subclass that
     * declares a private field with the same name hides the one here in its own code.
     */
    @Autowired
    protected Environment environment;

    @Autowired
    protected CompanyService companyService;

    @Autowired
    protected UserWebService userWebService;

    @Autowired
    protected UserIntegrationService userIntegrationService;

    @Autowired
    protected MenuConfigWebService menuWebConfigService;

    @Autowired
    protected ConfigProvider configProvider;

    @Autowired
    protected ConfigWebService configWebService;

    @Autowired
    protected MobileAccessService mobileAccessService;

    @Autowired
    protected CompanyConfigManager companyConfigManager;

    @Autowired
    protected MenuConfigConverter menuConfigConverter;

    @Autowired
    protected MessageSourceHelper messageSourceHelper;

    @Autowired
    protected GoMobileDownloadLinkHelper mobileDownloadLinkHelper;

    @Autowired
    protected WebAccessService webAccessService;

    @Autowired
    protected ServiceProperties serviceProperties;

    @Autowired
    protected UserMobileConifgService userMobileConifgService;

    @Autowired
    protected LabFeedbackConfigService labFeedbackConfigService;

    /**
     * Returns null when there is no session user; otherwise looks the company up by the session
     * user's company id, so callers must handle null.
     */
    protected Company getCompany() {
        SessionUser sessUser = getSessionUser();
        if (sessUser != null) {
            return companyService.getCompany(sessUser.getCompanyId());
        }
        return null;
    }

    /**
     * 페이지 기본정보
     * @param model
     * @param isAdmin
     */
    protected void setDefaultInfo(Model model, boolean isAdmin) {
        // setFavicon reads a "company" attribute already in the model, so a caller that wants its
        // company's favicon must add that attribute before calling this.
        setBaseUrl(model);
        setRevision(model);
        setLocale(model);
        setFavicon(model, isAdmin);
        setOAuthConfig(model);
        setLabFeedback(model);
    }

    /**
     * OAuth 관련 설정
     * @param model
     */
    protected void setOAuthConfig(Model model) {
        model.addAttribute("useOauthLogin", serviceProperties.useOauthLogin());
        model.addAttribute("useMiniGnb", serviceProperties.useMiniGnb());

        // 이미 "/"로 끝나면 그대로 쓰고, 아니면 "/"를 붙인다.
        String miniGnbUrl = serviceProperties.getMiniGnbUrl();
        model.addAttribute("miniGnbUrl", miniGnbUrl.endsWith("/") ? miniGnbUrl : miniGnbUrl.concat("/"));
    }

    /**
     * base url 설정
     * @param model
     */
    protected void setBaseUrl(Model model) {
        // StringUtils.isEmpty treats null and "" alike, so both give "/"; a path such as "/go"
        // becomes "/go/", so views can append relative paths directly.
        String contextPath = getContextPath();
        if (StringUtils.isEmpty(contextPath)) {
            contextPath = "/";
        }

        String baseUrl = contextPath.endsWith("/") ? contextPath : contextPath.concat("/");
        // The guard avoids building the log string when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("baseUrl: " + baseUrl);
        }
        model.addAttribute("baseUrl", baseUrl);
    }

    /**
     * set login logo title.
     *
     * @param model
     */
    protected void setLogoTitle(Model model) {
        String brandName = "";
        // Comparing from the literal side means a null brand name selects the else branch without
        // throwing; any brand other than the one checked gets the second message key.
        if ("TMS".equals(configProvider.getBrandName())) {
            brandName = messageSourceHelper.getMessage("login.logo.tms");
        } else {
            brandName = messageSourceHelper.getMessage("login.logo.daouoffice");
        }
        model.addAttribute("logoTitle", brandName);
    }

    protected void setLocale(Model model) {
        try {
            // When the catch below fires, no locale attribute is added at all, so views must cope
            // with it being absent.
            model.addAttribute("locale", getSessionLocale());
        } catch (UnauthenticatedException ue) {
            // 다국어 요청은 로그인 사용자만 가능하다. 비로그인 사용자는 처리 없이, 기본지원언어로 제공한다.
        }
    }

    protected void setRevision(Model model) {
        model.addAttribute("revision", configProvider.getWebRevision());
    }

    protected void setColorStyle(Model model) {
        // Anonymous and logged-in pages get different attribute names (systemcolorstyle versus
        // colorstyle), so a view has to check both.
        Long companyId = getSessionCompanyId();
        if (companyId == null) {
            model.addAttribute("systemcolorstyle", configProvider.getSystemColorStyle());
        } else {
            model.addAttribute("colorstyle", configProvider.getCompanyColorStyle(companyId));
        }
    }

    protected void setProfile(Model model) {
        String profile = "production";
        // Only an active development profile changes the value; every other profile, including
        // none, reports production.
        if (environment.acceptsProfiles("development")) {
            profile = "development";
        }
        model.addAttribute("profile", profile);
    }

    protected void setMobileTitle(Model model) {
        Company company = getCompany();
        model.addAttribute("title", company.getName());
    }

    protected void setCompanyUuid(Model model) {
        // The uuid attribute is added only when there is a session company id and the company is
        // found; otherwise it is absent.
        Long companyId = getSessionCompanyId();
        if (companyId != null) {
            Company company = companyService.getCompanyById(companyId);
            if (company != null) {
                model.addAttribute("uuid", company.getUuid());
            }
        }
    }

    protected void setUserId(Model model) {
        model.addAttribute("userId", getSessionUserId());
    }

    protected void setLabFeedback(Model model) {
        model.addAttribute("useLabFeedback", serviceProperties.useLabFeedback());
        // True when the service returns a present Optional, that is, a config to show exists.
        model.addAttribute("hasLabFeedbackConfig", labFeedbackConfigService.getToShowConfig().isPresent());
    }

    protected void setMobileMenus(Model model) {
        // The service writes the menu attributes into the model itself, keyed by the session user.
        menuWebConfigService.setMobileMenus(model, getSessionUserId());
    }

    /**
     * Builds the common attributes, then picks a view: the mobile home page, the mobile index, or
     * the PC index. The mobile views need both mobile rendering and a mobile pack license.
     */
    protected String determineIndex(HttpServletRequest request, Model model) {
        setDefaultInfo(model, false);
        setProfile(model);
        setBrandName(model);
        setDeviceType(model, request); // set web/mobile decision for mobilepack user.
        setColorStyle(model);
        // This sets the PC tracker id first; on mobile rendering the call below overwrites the
        // same gaTrackerId attribute, but only if the mobile id is configured and non-empty,
        // otherwise the PC value stays.
        setGoogleTrackerId(model, "google_pc_tracker_id");
        setServiceType(model);
        setCompanyUuid(model);
        setUserId(model);

        // Without the mobile pack license even a phone request falls through to the PC index view.
        if (webAccessService.isMobileVersionRendering(request) && configProvider.hasMobilePackLicense()) {
            model.addAttribute("goAgent", ClientType.from(request).getAgentName());
            setFontSize(model);
            setGoogleTrackerId(model, "google_mobile_tracker_id");

            // Only the exact servlet path "/app/home" gets the full home model with user, menus,
            // badges and companies; every other mobile path gets the mobile index with just the
            // common attributes.
            if ("/app/home".equals(request.getServletPath())) {
                setBaseUrl(model);
                setUserStatus(model);
                setUserInfo(model); // [User] Thumb_small
                setMobileMenus(model); // [Menu] json
                setMobileTitle(model); // Mobile Title
                setDownloadLink(model, request);
                setLogoTitle(model);
                setMobileAppUseable(model); // 모바일 앱 서비스 사용 가능 여부
                setBadgeCount(model);
                setIntegratedCompanies(model);
                return "webapp/home-mobile";
            } else {
                return "webapp/index-mobile";
            }
        }

        // The company attribute is added after setDefaultInfo has already run, so setFavicon in
        // that call never sees it and resolves the company on its own.
        if (getSessionUser() != null) {
            model.addAttribute("company", getCompany());
        }

        return "webapp/index";
    }

    /**
     * Adds nothing when there is no session company, when the config entry is missing, or when its
     * value is empty, so an earlier gaTrackerId value survives those cases.
     */
    protected void setGoogleTrackerId(Model model, String gaConfigName) {
        Company company = getCompany();
        if (company == null) {
            return;
        }
        CompanyConfig gaTrackerId = companyConfigManager.get(company, CompanyConfig.ConfigType.SITE, gaConfigName).orElse(null);
        if (gaTrackerId != null && StringUtil.isNotEmpty(gaTrackerId.getConfigValue())) {
            model.addAttribute("gaTrackerId", gaTrackerId.getConfigValue());
        }
    }

    protected void setFontSize(Model model) {
        User user = userWebService.getUser(getSessionUserId());
        model.addAttribute("fontsize", userMobileConifgService.getFontSize(user));
    }

    private void setIntegratedCompanies(Model model) {

        // Each company becomes a map of name, siteUrl and id as a string, which the view reads as
        // plain text.
        List<HashMap<String, String>> companies = new ArrayList<>();
        List<Company> integratedList = userIntegrationService.getCompaniesOfIntegrated(getSessionUserId());
        for (Company integrated : integratedList) {
            HashMap<String, String> company = new HashMap<>();
            company.put("name", integrated.getName());
            company.put("siteUrl", integrated.getSiteUrl());
            company.put("id", integrated.getId().toString());
            companies.add(company);
        }
        model.addAttribute("companies", companies);
        // Despite its name, this flag is true as soon as there are two entries (size greater than
        // 1).
        model.addAttribute("hasMoreThan2Companies", companies.size() > 1);
    }

    private void setBadgeCount(Model model) {
        TodayBadgeModel badgeModel = userWebService.getTodayBadge(getSessionUserId());
        // addAllAttributes puts each summary key as a top-level model attribute, replacing any
        // existing attribute with the same name.
        model.addAllAttributes(badgeModel.getSummaries());
    }

    private void setUserInfo(Model model) {
        UserProfileModel userProfileModel = userWebService.getProfile(getSessionUserId());
        String thumbNail = userProfileModel.getThumbSmall();
        String name = userProfileModel.getName();

        model.addAttribute("thumbNail", thumbNail);
        model.addAttribute("name", name);
    }

    protected void setDeviceType(Model model, HttpServletRequest request) {
        // The mobile check comes first, so a request that matches both mobile and tablet is
        // reported as mobile; anything else is pc.
        String deviceType = "pc";
        if (DeviceUtil.isMobile(request)) {
            deviceType = "mobile";
        } else {
            if (DeviceUtil.isTablet(request)) {
                deviceType = "tablet";
            }
        }
        model.addAttribute("device", deviceType);
    }

    protected void setBrandName(Model model) {
        model.addAttribute("brandName", configProvider.getBrandName());
    }

    protected void setServiceType(Model model) {
        String serviceType = SERVICE_TYPE_INSTALL;
        if (serviceProperties.getServiceAdminMode()) {
            serviceType = SERVICE_TYPE_CLOUD;
        }
        model.addAttribute("serviceType", serviceType);
    }

    protected void setMobileAppUseable(Model model) {
        model.addAttribute("useMobileAppService", mobileAccessService.isMobileServiceAccessible(getSessionCompanyId(), getSessionUserId()));
    }

    /**
     * Resolves a company for the favicon in this order: admin pages use the brand default; then a
     * company already in the model; then the session company; then a company on the default
     * domain. If no company is found, the brand default is used.
     */
    protected void setFavicon(Model model, boolean isAdmin) {
        String brandName = configProvider.getBrandName();

        Map<String, Object> maps = model.asMap();
        Company company = (Company) maps.get("company");
        Long companyId = null;
        // All companies and the default domain are loaded before the branch, even on paths that do
        // not use them.
        List<Company> companies = companyService.getAllCompanies();
        String defaultDomain = configProvider.getDefaultDomain();

        // On the admin path companyId stays null, so the final else sets the brand default again
        // with the same value.
        if (isAdmin) {
            setDefaultFavicon(model, brandName);
        } else if (company != null) {
            companyId = company.getId();
        } else if (getSessionUser() != null && getSessionCompanyId() != null) {
            companyId = getSessionCompanyId();
        } else if (!companies.isEmpty()) {
            /**
             * defaultCompanyId를 찾기 위한 변수.
             * 도메인이 default 와 일치하는 회사중에 가장 오래된 아이디를 갖고 있는 회사다.
             */
            Company defaultCompany = companies.get(0);
            // Starts from the first listed company and replaces it with a default-domain company
            // when the kept one is on another domain or has a higher id, so the first one is kept
            // when none matches. For example, ids 5 and 3 on the default domain and 2 on another,
            // listed 5, 2, 3, give 3.
            for (Company isDefaultCompany : CollectionUtil.safe(companies)) {
                if (defaultDomain.equals(isDefaultCompany.getDomainName())) {
                    defaultCompany =
                            (!defaultDomain.equals(defaultCompany.getDomainName())
                                    || defaultCompany.getId() > isDefaultCompany.getId()) ? isDefaultCompany : defaultCompany;
                }
            }
            // The list is non-empty in this branch, so defaultCompany is never null here.
            companyId = defaultCompany.getId();
        }

        if (companyId != null) {
            // A resolved company always takes its favicon path from its display config, never from
            // the brand defaults.
            DisplayConfigModel config = configWebService.getDisplayConfigByCompany(companyId);
            model.addAttribute("faviconPath", config.getFaviconPath());
        } else {
            setDefaultFavicon(model, brandName);
        }
    }

    /**
     * 기본 favicon 설정
     * @param model
     * @param brandName
     */
    private void setDefaultFavicon(Model model, String brandName) {
        // Brand default icons are resolved against the context path by ContextPathHolder; any
        // brand other than the literal checked gets the second icon.
        if ("TMS".equals(brandName)) {
            model.addAttribute("faviconPath", ContextPathHolder.buildContextPath("resources/images/favicon/TMS_favicon.ico"));
        } else {
            model.addAttribute("faviconPath", ContextPathHolder.buildContextPath("resources/images/favicon/DO_favicon.ico"));
        }
    }

    protected void setVersion(Model model) {
        String version = configProvider.getVersion();
        model.addAttribute("ver", version);
    }

    protected void setDownloadLink(Model model, HttpServletRequest request) {
        // Every request that is not Android, including desktop browsers, is given the iOS download
        // link.
        if (WebUtil.isAndroid(request)) {
            model.addAttribute("os", "ANDROID");
            model.addAttribute("downloadLink", mobileDownloadLinkHelper.getAndroidDownloadUrl(request));
        } else {
            model.addAttribute("os", "IOS");
            model.addAttribute("downloadLink", mobileDownloadLinkHelper.getIphoneDownloadUrl(request));
        }
    }

    private void setUserStatus(Model model) {
        User user = userWebService.getUser(getSessionUserId());
        // The status is the user's status enum converted to its string value.
        String status = user.getStatus().getValue();
        model.addAttribute("status", status);
    }

    /**
     * 런타임 예외처리.
     *
     * @param ex
     * @param req
     * @param resp
     * @return
     */
    @ExceptionHandler(value = RuntimeException.class)
    public String handleBaseException(RuntimeException ex, HttpServletRequest req, HttpServletResponse resp) {
        // Logs the full stack trace before answering, because the redirect below hides the
        // exception from the browser.
        log.error(ex.getMessage(), ex);
        // The "redirect:" prefix sends the browser to /error/500 with a client redirect; Spring
        // chooses the handler whose exception type is closest to the thrown one, so the narrower
        // handlers below win for their own types.
        return "redirect:/error/500";
    }

    /**
     * NotFoundException 예외처리
     *
     * @param ex
     * @param req
     * @param resp
     * @return error view path
     */
    @ExceptionHandler(value = NotFoundException.class)
    public String handleNotFoundException(RuntimeException ex, HttpServletRequest req, HttpServletResponse resp) {
        log.error(ex.getMessage(), ex);

        // Redirects to the 404 error path, so the URL the browser shows changes to that path.
        return "redirect:/error/404";
    }

    /**
     * MobileNotSupportedException 예외처리
     *
     * @param ex
     * @param req
     * @param resp
     * @return
     */
    @ExceptionHandler(value = MobileNotSupportedException.class)
    public String handleMobileNotSupportedException(RuntimeException ex, HttpServletRequest req, HttpServletResponse resp) {
        log.error(ex.getMessage(), ex);

        // LinkController throws this for notification links that mobile clients cannot open; the
        // user is sent to the 424 error path.
        return "redirect:/error/424";
    }

    /**
     * 비인가 요청에 대한 예외처리
     *
     * @param ex
     * @param req
     * @param resp
     * @return
     */
    @ExceptionHandler(value = UnauthorizedException.class)
    public String handleUnauthorizedException(RuntimeException ex, HttpServletRequest req, HttpServletResponse resp) {
        log.error(ex.getMessage(), ex);
        // Requests refused for lack of permission end on the 403 error path.
        return "redirect:/error/403";
    }
}
