/*
 * Serves company configuration to the signed-in user as read-only GET endpoints, plus one POST/PUT
 * that sets the web revision. Each handler reads the company or user id from the session, asks a
 * config service or manager for a model, and hands it to buildResponse. NotFoundException and
 * NotFoundCompanyException from a lookup are rethrown as NotFoundException carrying a message key,
 * and some handlers turn any other exception into BadRequestException. Many handlers write an
 * audit record after a successful read, but only when the session user is a site admin. The two
 * editor init handlers skip the wrapper and write XML straight to the servlet response.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.board.domain.model.BoardConfigModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.properties.OAuthProperties;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.community.domain.model.CommunityConfigModel;
import com.evladex.go.contact.domain.model.ContactConfigModel;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.model.BaseCompanyConfigModel;
import com.evladex.go.core.domain.model.BaseConfigModel;
import com.evladex.go.core.domain.model.CertConfigModel;
import com.evladex.go.core.domain.model.ChatAttachConfigModel;
import com.evladex.go.core.domain.model.ChatConfigModel;
import com.evladex.go.core.domain.model.ChatMessageConfigModel;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.domain.model.EtcConfigModel;
import com.evladex.go.core.domain.model.IntegratedUserSyncPwConfigModel;
import com.evladex.go.core.domain.model.LogInOutConfigModel;
import com.evladex.go.core.domain.model.MobileConfigModel;
import com.evladex.go.core.domain.model.OTPConfigModel;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AddOnChannelService;
import com.evladex.go.core.service.AgreementService;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.CompanyService;
import com.evladex.go.core.service.ConfigManager;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.MenuConfigService;
import com.evladex.go.dashboard.domain.model.DashboardConfigModel;
import com.evladex.go.mail.domain.model.MailDomainConfigModel;
import com.evladex.go.survey.domain.model.SurveyConfigModel;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.HtmlUtils;

public class BaseConfigController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(BaseConfigController.class);
    /**
     * Compared case-insensitively in getInitMenuUrl, so "mobile" and "MOBILE" both select the
     * mobile menu, while "pc", an empty segment or any other value selects the non-mobile one.
     */
    private static final String MOBILE = "mobile";

    @Autowired
    protected ConfigWebService configWebService;

    @Autowired
    protected ConfigManager configManager;

    @Autowired
    protected ConfigProvider configProvider;

    @Autowired
    private AuditManagerForAdmin auditManager;

    @Autowired
    private OAuthProperties authProperties;

    /**
     * Used only by getSiteConfig, for the mail domain model and the profile visibility map.
     */
    @Autowired
    private CompanyConfigManager siteConfigManager;

    @Autowired
    private MenuConfigService menuConfigService;

    @Autowired
    private CompanyService companyService;

    /**
     * Used only by getSiteConfig to decide whether organisation sync is possible for the company.
     */
    @Autowired
    private AddOnChannelService addOnChannelService;

    @Autowired
    private AgreementService agreementService;

    /**
     * Example: GET /menu/init/Mobile passes isMobile=true to the menu service, and /menu/init/web
     * passes false; company and user ids come from the session.
     */
    @RequestMapping(value = "/menu/init/{type}", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<StringModel> getInitMenuUrl(@PathVariable("type") String type) {

        boolean isMobile = MOBILE.equalsIgnoreCase(type);
        String initMenuUrl = menuConfigService.getInitMenuUrl(getSessionCompanyId(), getSessionUserId(), isMobile);

        return buildResponse(new StringModel(initMenuUrl));
    }

    @RequestMapping(value = "/mobileconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<MobileConfigModel> getMobileConfig() {
        // Keyed by both company and user id, unlike most handlers here, which use the company id
        // alone.
        MobileConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            // The initial null is always replaced or the catch throws, so buildResponse never sees
            // the placeholder from a failed lookup.
            returnModel = configWebService.getMobileConfig(actor.getCompanyId(), actor.getId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        // Non-admin reads leave no audit trace; admins are audited under the MOBILE field.
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.MOBILE);
        }

        return buildResponse(returnModel);
    }

    /**
     * Unlike the neighbouring handlers, this read is never audited.
     */
    @RequestMapping(value = "/displayconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<DisplayConfigModel> getDisplayConfig() {
        DisplayConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.getDisplayConfigByCompany(actor.getCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/loginoutconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<LogInOutConfigModel> getLogInOutConfig() {
        LogInOutConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.getLogInOutConfigByCompany(actor.getCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.LOGINOUT);
        }

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/certconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<CertConfigModel> getCertConfig() {
        // The company id is read before the lookup, and the session user is fetched only
        // afterwards, for the audit check.
        CertConfigModel returnModel = null;
        try {
            returnModel = configWebService.getCertConfig(getSessionCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        SessionUser actor = getSessionUser();
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.CERT);
        }

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/otpconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<OTPConfigModel> getOTPConfig() {
        OTPConfigModel returnModel = null;
        try {
            returnModel = configWebService.getOTPConfig(getSessionCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        SessionUser actor = getSessionUser();
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.OTP);
        }

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/passwordconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<PasswordConfigModel> getPasswordConfig() {
        PasswordConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            // The password config comes from a service method named getByCompany, keyed by company
            // id.
            returnModel = configWebService.getByCompany(actor.getCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.PASSWORD);
        }

        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/dashboardconfig", method = RequestMethod.GET)
    public ResponseWrapper<DashboardConfigModel> getDashboardConfig() {
        // No try/catch, so any exception from the service reaches the caller unchanged.
        DashboardConfigModel model = configWebService.getDashboardConfig(getSessionCompanyId());
        SessionUser actor = getSessionUser();
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.DASHBOARD);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/boardconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<BoardConfigModel> getBoardConfig() {
        BoardConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            // Uses the one-argument searchByCompany overload, which returns the board model;
            // getEtcConfig uses a two-argument overload for a different model.
            returnModel = configWebService.searchByCompany(actor.getCompanyId());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.BOARD);
        }

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/communityconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<CommunityConfigModel> getCommunityConfig() {
        CommunityConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.getCommunityConfigByCompany(actor.getCompanyId());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.COMMUNITY);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/etcconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<EtcConfigModel> getEtcConfig() {
        EtcConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.searchByCompany(getSessionCompanyId(), actor);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        if (actor.isSiteAdmin()) {
            // Etc settings are audited under the BASE field, not a field of their own.
            auditManager.auditGetConfig(actor, ConfigField.BASE);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/userside/baseconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<BaseConfigModel> getUserSideBaseConfig(HttpServletRequest request) {
        try {
            // The device type is detected from the request; a mobile result is replaced by PC, so
            // this user-side model is built for PC even when a phone calls, while other non-mobile
            // types pass through unchanged.
            DeviceVersion.DeviceType device = WebUtil.checkDeviceByRequest(request);
            if (device.isMobile()) {
                device = DeviceVersion.DeviceType.PC;
            }
            return buildResponse(configWebService.newBaseConfigModel(getSessionCompanyId(), getSessionUser(), device));

        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/contactconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<ContactConfigModel> getContactConfig() {
        ContactConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.contactConfigSearchByCompany(actor.getCompanyId());
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (Exception e) {
            // Same catch order as getEtcConfig: not-found first, then any other exception as bad
            // request.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.CONTACT);
        }
        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/surveyconfig", method = RequestMethod.GET)
    public ResponseWrapper<SurveyConfigModel> getSurveyConfig() {
        // Neither survey nor quota reads are audited, and their exceptions are not re-wrapped.
        return buildResponse(configWebService.getSurveyConfig(getSessionCompanyId()));
    }

    @ResponseBody
    @RequestMapping(value = "/quotaconfig", method = RequestMethod.GET)
    public ResponseWrapper<BaseCompanyConfigModel> getBaseCompanyConfig() {
        // The /quotaconfig path returns the base company config model, taken from configManager
        // instead of configWebService.
        return buildResponse(configManager.getBaseCompanyConfig(getSessionCompanyId()));
    }

    @ResponseBody
    @RequestMapping(value = "/siteconfig", method = RequestMethod.GET)
    public ResponseWrapper<MailDomainConfigModel> getSiteConfig() {
        // The model from the manager is mutated before it is returned, with a String-to-Boolean
        // map computed from the company entity attached as profile visibility.
        MailDomainConfigModel siteConfig = siteConfigManager.getSiteConfigService(getSessionCompanyId());
        Map<String, Boolean> profileItemInfos = siteConfigManager.getProfileItemInfos(companyService.getCompany(getSessionCompanyId()));
        siteConfig.setProfileVisibleInfos(profileItemInfos);

        // 조직 동기화가 불가능하면 대기 시간을 -1 로 설정한다.
        boolean isOrgSyncable = addOnChannelService.isOrgSyncable(getSessionCompanyId());
        // When sync is possible the configured minutes are copied as they are, e.g. a property of
        // 30 yields 30.
        siteConfig.setOrgSyncWaitMin(isOrgSyncable ? authProperties.getOrgSyncWaitMin() : -1);
        return buildResponse(siteConfig);
    }

    @ResponseBody
    @RequestMapping(value = "/brandname", method = RequestMethod.GET)
    public ResponseWrapper<StringModel> getBrandName() {

        StringModel stringModel = new StringModel();
        // The brand name is fetched with no session argument.
        stringModel.setStr(configProvider.getBrandName());
        return buildResponse(stringModel);
    }

    @RequestMapping(value = "/chatconfig", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<ChatConfigModel> getChatConfig() {
        ChatConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            // Chat config uses the same two-level catch as the board and community handlers.
            returnModel = configWebService.searchChatConfig(actor.getCompanyId());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.CHAT);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/chat/message/config", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<ChatMessageConfigModel> getChatMessageConfig() {
        ChatMessageConfigModel returnModel = null;
        SessionUser actor = getSessionUser();
        try {
            returnModel = configWebService.getChatMessageConfig(actor.getCompanyId());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        if (actor.isSiteAdmin()) {
            // Chat, chat message and chat attach reads are all audited under the same CHAT field,
            // so the audit record cannot tell them apart.
            auditManager.auditGetConfig(actor, ConfigField.CHAT);
        }

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/chat/attach/config", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<ChatAttachConfigModel> getChatAttachConfig() {
        SessionUser actor = getSessionUser();
        // No try/catch here, unlike the other chat handlers, so lookup exceptions propagate
        // unwrapped.
        ChatAttachConfigModel returnModel = configWebService.getChatAttachConfig(actor.getCompanyId());
        if (actor.isSiteAdmin()) {
            auditManager.auditGetConfig(actor, ConfigField.CHAT);
        }
        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/editorconfig/{locale}", method = RequestMethod.GET)
    public void getActiveDesignerInitFile(HttpServletRequest request, HttpServletResponse response, @PathVariable("locale") String locale,
                                          @RequestParam(value = "image", required = false) String imageShow)
            throws IOException {
        // Although annotated @ResponseBody, the method returns void and writes the body itself;
        // the headers mark it as UTF-8 XML and keep it out of shared caches.
        response.setHeader("Content-Type", MediaType.APPLICATION_XML_VALUE + ";charset=UTF-8");
        response.setHeader("Cache-Control", "private");
        response.setHeader("Pragma", "private");

        String config = configWebService.getActiveDesignerInitFile(locale);
        // Any supplied value, even an empty one, triggers the substitution; an absent parameter
        // leaves the file untouched.
        if (imageShow != null) {
            // 요청 값을 XML 속성값으로 escape 하고 정규식 치환 문자로 해석되지 않게 한다.
            String safeImageShow = Matcher.quoteReplacement(HtmlUtils.htmlEscape(imageShow));
            // Example: image=true rewrites an existing <Image show="false"/> to <Image
            // show="true"/>; because dot does not cross line ends, the match runs from show=" to
            // the last "/> on that same line.
            config = config.replaceAll("<Image show=\".*\"/>", "<Image show=\"" + safeImageShow + "\"/>");
            config = config.replaceAll("<Images show=\".*\"/>", "<Images show=\"" + safeImageShow + "\"/>");
        }
        PrintWriter printOut = response.getWriter();
        printOut.print(config);
        // Closing the writer completes the response body, so nothing may be written after this.
        printOut.close();
    }

    @ResponseBody
    @RequestMapping(value = "/dextconfig/{locale}", method = RequestMethod.GET)
    public void getDext5InitFile(HttpServletRequest request, HttpServletResponse response, @PathVariable("locale") String locale,
                                 @RequestParam(value = "image", required = false) String imageShow)
            throws IOException {
        response.setHeader("Content-Type", MediaType.APPLICATION_XML_VALUE + ";charset=UTF-8");
        response.setHeader("Cache-Control", "private");
        response.setHeader("Pragma", "private");

        String config = configWebService.getDext5InitFile(locale);
        // Inverse of the image flag's wording: with the parameter present (even empty) the inline
        // image tool is commented out, and without it the tool is restored; both patterns hold no
        // regex metacharacters, so they match literally.
        if (imageShow != null) {
            config = config.replaceAll("<tool>c_inline_image</tool>", "<!--<tool>c_inline_image</tool>-->");
        } else {
            config = config.replaceAll("<!--<tool>c_inline_image</tool>-->", "<tool>c_inline_image</tool>");
        }
        PrintWriter printOut = response.getWriter();
        printOut.print(config);
        printOut.close();
    }

    @RequestMapping(value = "/webrevision", method = {RequestMethod.POST, RequestMethod.PUT})
    public @ResponseBody ResponseWrapper<StringModel> postWebRevisionConfig(@RequestBody StringModel model) {
        StringModel returnModel = new StringModel();
        try {
            String webRevision = configProvider.setWebRevision(model.getStr());
            returnModel.setStr(webRevision);
        } catch (Exception e) {
            // Any failure while setting the revision, including a missing body string, is reported
            // as a bad request.
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/config/agreement/{type}", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<AgreementConfigModel> getConfigAgreement(@PathVariable("type") AgreementConfigType type) {
        AgreementConfigModel agreementConfigModel = null;

        SessionUser actor = getSessionUser();
        try {
            agreementConfigModel = agreementService.getCompanyAgreement(actor.getCompanyId(), type);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        return buildResponse(agreementConfigModel);
    }

    @RequestMapping(value = "/realgrid/license", method = RequestMethod.GET)
    public @ResponseBody ResponseWrapper<String> getRealGridLicense() {
        // The license key string is wrapped directly, with no model around it, and is read without
        // any session id.
        return buildResponse(configProvider.getRealGridLicenseKey());
    }

    @GetMapping("/new-link-menu/url")
    public @ResponseBody ResponseWrapper<List<String>> getNewLinkLocationList() {
        // The list of new link menu URLs is looked up by company id only.
        List<String> newLinkMenuUrlList = menuConfigService.getNewLinkMenuUrlList(getSessionCompanyId());
        return buildResponse(newLinkMenuUrlList);
    }

    @ResponseBody
    @RequestMapping(value = "/password/sync/config", method = RequestMethod.GET)
    public IntegratedUserSyncPwConfigModel getIntegratedUserSyncPwConfig() {
        // Returns the model without a ResponseWrapper and keys it by the session user id, not the
        // company id.
        return configWebService.getIntegratedUserSyncPwConfig(getSessionUserId());
    }
}
