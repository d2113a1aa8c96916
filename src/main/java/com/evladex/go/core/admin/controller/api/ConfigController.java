/*
 * Exposes administrative HTTP endpoints that read and write configuration and return either a
 * model wrapped by the base controller's buildResponse or a bare OK response. Company-scoped
 * settings go through configWebService with a company id, which in most endpoints comes from the
 * session. Instance-wide values such as ECD, TMW, Google, APNS, messenger, chat bot, open API and
 * site-control settings go through configProvider. A typical save endpoint runs a Spring validator
 * through a private helper, calls the service, maps lookup and I/O failures to NotFoundException
 * or BadRequestException, and only then writes an audit entry. The TMW endpoints convert between
 * one model and two separately stored JSON strings using the private converters near the end.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.board.domain.model.BoardConfigModel;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.community.domain.model.CommunityConfigModel;
import com.evladex.go.contact.domain.model.ContactConfigModel;
import com.evladex.go.contact.validator.ContactConfigModelValidator;
import com.evladex.go.core.controller.api.BaseConfigController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.AgreementConfigModel;
import com.evladex.go.core.domain.model.ApnsManagerModel;
import com.evladex.go.core.domain.model.AppConfigModel;
import com.evladex.go.core.domain.model.AttndSyncConfigModel;
import com.evladex.go.core.domain.model.BaseCompanyColorStyle;
import com.evladex.go.core.domain.model.BaseCompanyConfigModel;
import com.evladex.go.core.domain.model.BooleanModel;
import com.evladex.go.core.domain.model.CertConfigModel;
import com.evladex.go.core.domain.model.ChatAttachConfigModel;
import com.evladex.go.core.domain.model.ChatBotConfigModel;
import com.evladex.go.core.domain.model.ChatConfigModel;
import com.evladex.go.core.domain.model.ChatMessageConfigModel;
import com.evladex.go.core.domain.model.DisplayConfigModel;
import com.evladex.go.core.domain.model.EtcConfigPostModel;
import com.evladex.go.core.domain.model.GoogleAnalyticsModel;
import com.evladex.go.core.domain.model.LogInOutConfigModel;
import com.evladex.go.core.domain.model.MobileConfigModel;
import com.evladex.go.core.domain.model.OTPConfigModel;
import com.evladex.go.core.domain.model.OpenApiConfigModel;
import com.evladex.go.core.domain.model.OrgExposureConfigModel;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.StringModel;
import com.evladex.go.core.domain.model.TMWConfigModel;
import com.evladex.go.core.domain.model.TMWServerInfoModel;
import com.evladex.go.core.domain.type.AgreementConfigType;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.AgreementService;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.MeetingService;
import com.evladex.go.core.validator.AppConfigModelValidator;
import com.evladex.go.core.validator.ChatConfigModelValidator;
import com.evladex.go.core.validator.EtcConfigPostModelValidator;
import com.evladex.go.core.validator.LogInOutConfigModelValidator;
import com.evladex.go.core.validator.PasswordConfigModelValidator;
import com.evladex.go.dashboard.domain.model.DashboardConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndIpConfigModel;
import com.evladex.go.ehr.attnd.service.AttndSyncConfigManager;
import com.evladex.go.ehr.timeline.model.TimelineAccessIpConfigModel;
import com.evladex.go.store.domain.model.StoreAdminModel;
import com.evladex.go.survey.domain.model.SurveyConfigModel;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every instance field is an injected collaborator or the static logger, so no request state is
 * kept between calls and the endpoints can be called in any order.
 */
@Controller
public class ConfigController extends BaseConfigController {

    private static final Logger log = LoggerFactory.getLogger(ConfigController.class);

    @Autowired
    protected ConfigWebService configWebService;

    @Autowired
    protected AppConfigModelValidator appConfigValidator;

    @Autowired
    protected ChatConfigModelValidator chatConfigModelValidator;

    @Autowired
    protected EtcConfigPostModelValidator etcValidator;

    @Autowired
    protected LogInOutConfigModelValidator logInOutValidator;

    @Autowired
    protected PasswordConfigModelValidator passwordValidator;

    @Autowired
    protected ContactConfigModelValidator contactConfigValidator;

    @Autowired
    protected AuditManagerForAdmin auditManager;

    @Autowired
    protected ConfigProvider configProvider;
    
    @Autowired
    protected AttndSyncConfigManager attndSyncConfigManager;

    @Autowired
    protected ObjectMapper objectMapper;

    @Autowired
    private AgreementService agreementService;

    @Autowired
    private MeetingService meetingService;

    @RequestMapping(value = "/ecdconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<StringModel> getEcdConfig() {
        StringModel model = new StringModel();
        try {
            // Any failure from the provider is rethrown as a bad request, whatever its cause, and
            // the string is returned unchanged inside a StringModel.
            String ecdConfig = configProvider.getEcdConfig();
            model.setStr(ecdConfig);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/ecdconfig", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<StringModel> saveEcdConfig(@RequestBody StringModel model) {
        StringModel returnModel = new StringModel();
        try {
            // The value echoed back is what setEcdConfig returns, not the submitted string, so the
            // response shows what the provider reports after saving.
            String ecdConfig = configProvider.setEcdConfig(model.getStr());
            returnModel.setStr(ecdConfig);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/webrevision", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<StringModel> getWebRevisionConfig() {
        StringModel model = new StringModel();
        try {
            // Read-only endpoint; there is no matching write mapping in this controller.
            String webRevision = configProvider.getWebRevision();
            model.setStr(webRevision);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/mobileconfig", method ={RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<MobileConfigModel> postMobileConfig(@RequestBody MobileConfigModel mobileConfigModel) {
        MobileConfigModel model = null;
        try {
            // Company-not-found and other not-found failures get different message keys, so a
            // client can tell a missing company from a missing setting.
            model = configWebService.saveMobileConfig(getSessionCompanyId(), null, mobileConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }        
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.MOBILE);
        return buildResponse(model);
    }
    
    @RequestMapping(value = "/loginoutconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<LogInOutConfigModel> postLogInConfig(@RequestBody LogInOutConfigModel logInOutConfigModel) {
        LogInOutConfigModel returnModel = null;
        // Validation runs before the try, so a BadRequestException it raises keeps the validator's
        // own message key instead of being caught and remapped below.
        loginOutConfigModelValidator(logInOutConfigModel);
        try {
            returnModel = configWebService.saveLogInOutConfig(getSessionUser().getCompanyId(), logInOutConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        // The session user is fetched again for the audit; the entry is tagged LOGINOUT.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.LOGINOUT);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/certconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<CertConfigModel> postCertConfig(@RequestBody CertConfigModel model) {
        CertConfigModel returnModel = null;
        try {
            // Unlike the neighbouring endpoints, every exception here, not-found included, becomes
            // a BAD_REQUEST response.
            returnModel = configWebService.saveCertConfig(getSessionCompanyId(), model);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.CERT);
        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/otpconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<OTPConfigModel> postOTPConfig(@RequestBody OTPConfigModel model) {
        // No try block: whatever saveOTPConfig throws reaches Spring unmapped, and the audit line
        // below is then skipped.
        OTPConfigModel returnModel = configWebService.saveOTPConfig(getSessionCompanyId(), model);
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.OTP);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/passwordconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<PasswordConfigModel> postPasswordConfig(@RequestBody PasswordConfigModel passwordConfigModel) {
        PasswordConfigModel returnModel = null;
        // This helper also runs the separate reset-password check after the field rules pass.
        requestPasswordConfigValidator(passwordConfigModel);
        try {
            returnModel = configWebService.savePasswordConfig(getSessionUser().getCompanyId(), passwordConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.PASSWORD);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/passwordconfig/pwdforcedall", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<PasswordConfigModel> changeAllPwdForcedTime() {
        PasswordConfigModel returnModel = null;
        try {
            // Although mapped to GET and taking no body, this performs a save and is audited under
            // the same PASSWORD field as a normal password-config save.
            returnModel = configWebService.savePwdForcedChangeAllTime(getSessionUser().getCompanyId());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.PASSWORD);
        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/dashboardconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<DashboardConfigModel> saveDashboardConfig(@RequestBody DashboardConfigModel model) {
        DashboardConfigModel result = null;
        try {
            // Only NotFoundUserException is mapped here, and it becomes a bad request rather than
            // a not-found response.
            result = configWebService.saveDashboardConfig(getSessionCompanyId(), model);
        } catch (NotFoundUserException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.DASHBOARD);
        return buildResponse(result);
    }

    @RequestMapping(value = "/boardconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<BoardConfigModel> postBoardConfig(@RequestBody BoardConfigModel boardConfigModel) {
        // Passes as AppConfigModel; the validator's object name becomes BoardConfigModel because
        // getClass returns the runtime type.
        requestAppConfigValidator(boardConfigModel);
        BoardConfigModel returnModel = null;
        try {
            returnModel = configWebService.saveBoardConfig(getSessionUser().getCompanyId(), boardConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        auditManager.auditSaveConfig(getSessionUser(), ConfigField.BOARD);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/communityconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<CommunityConfigModel> saveCommunityConfig(@RequestBody CommunityConfigModel communityConfigModel) {
        requestAppConfigValidator(communityConfigModel);
        CommunityConfigModel returnModel = null;
        try {
            returnModel = configWebService.saveCommunityConfig(getSessionUser().getCompanyId(), communityConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        auditManager.auditSaveConfig(getSessionUser(), ConfigField.COMMUNITY);

        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/etcconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<EtcConfigPostModel> postBaseConfig(@RequestBody EtcConfigPostModel etcConfigModel) {
        // Validation happens before any lookup, so an invalid body is rejected without touching
        // the company's stored configuration.
        requestEtcConfigValidator(etcConfigModel);
        EtcConfigPostModel returnModel = null;
        try {
            // The client's orgPullUp value is overwritten with the company's current display
            // setting before saving, so this endpoint never changes that flag; a missing company
            // can already fail on this lookup.
            etcConfigModel.setOrgPullUp(configWebService.getDisplayConfigByCompany(this.getSessionCompanyId()).isOrgPullUp());
            returnModel = configWebService.saveEtcConfig(this.getSessionCompanyId(), this.getSessionUser(), etcConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(FileNotFoundException e) {
            throw new BadRequestException(ExceptionMessageKey.NOT_FOUND, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }  catch (IOException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        // Etc settings are audited under the BASE field.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.BASE);
        return buildResponse(returnModel);
    }


    @RequestMapping(value = "/contactconfig", method ={RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<ContactConfigModel> postContactConfig(@RequestBody ContactConfigModel contactConfigModel) {
        // Runs outside the try, so its key survives; the catches below only see failures from the
        // save call.
        requestContactConfigModelValidator(contactConfigModel);
        ContactConfigModel returnModel = null;
        try {
            returnModel = configWebService.saveContactConfig(getSessionUser().getCompanyId(), contactConfigModel);
        } catch (NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        auditManager.auditSaveConfig(getSessionUser(), ConfigField.CONTACT);
        return buildResponse(returnModel);
    }

    @ResponseBody
    @RequestMapping(value = "/surveyconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<SurveyConfigModel> saveSurveyConfig(@RequestBody SurveyConfigModel model) {
        try {
            // Survey and quota saves write no audit entry and turn NotFoundUserException into a
            // bad request.
            SurveyConfigModel result = configWebService.saveSurveyConfig(getSessionCompanyId(), model);
            return buildResponse(result);
        } catch (NotFoundUserException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/quotaconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<BaseCompanyConfigModel> saveQuotaConfig(@RequestBody BaseCompanyConfigModel model) {
        try {
            // Saves through saveCompanyConfig with a BaseCompanyConfigModel; the service's result
            // is what the client receives.
            BaseCompanyConfigModel result = configWebService.saveCompanyConfig(getSessionCompanyId(), model);
            return buildResponse(result);
        } catch (NotFoundUserException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
    }

    @RequestMapping(value = "/company/colorstyle", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BaseCompanyColorStyle> getCompanyColorStyleConfig() {
        BaseCompanyColorStyle companyColorStyleModel = new BaseCompanyColorStyle();
        try {
            // Any provider failure becomes a bad request; on success the provider's object is what
            // is returned.
            companyColorStyleModel = configProvider.getCompaniesColorStyle();
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(companyColorStyleModel);
    }

    @RequestMapping(value = "/company/colorstyle", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<BaseCompanyColorStyle> setCompanyColorStyleConfig(@RequestBody BaseCompanyColorStyle model) {
        BaseCompanyColorStyle companyColorStyleModel = new BaseCompanyColorStyle();
        try {
            // The provider's returned style, not the request body, is sent back to the client.
            companyColorStyleModel = configProvider.setCompaniesColorStyle(model);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(companyColorStyleModel);
    }

    @RequestMapping(value = "/company/displayconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<Map<String, Object>> getDisplayConfigByCompany(@RequestParam(value = "companyId", required = true) Long companyId,
                                                                          @RequestParam(value = "includePreservedKey", required = false, defaultValue = "true") boolean includePreservedKey) {
        // The company comes from the companyId request parameter rather than the session, so the
        // caller chooses which company is read.
        DisplayConfigModel displayConfigModel = null;
        try {
            displayConfigModel = configWebService.getDisplayConfigByCompany(companyId);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        // With includePreservedKey true, the default, the full map from convertToMap is returned;
        // with false, getDisplayConfigExclusionPreservedKey supplies the map without preserved
        // keys.
        if (includePreservedKey)
            return buildResponse(displayConfigModel.convertToMap());
        else
            return buildResponse(displayConfigModel.getDisplayConfigExclusionPreservedKey());
    }

    @RequestMapping(value = "/company/displayconfig", method = RequestMethod.POST)
    @ResponseBody
    public ResponseWrapper<Map<String, Object>> setDisplayConfigByCompany(@RequestParam(value = "companyId", required = true) Long companyId,
                                                                          @RequestParam(value = "key", required = true) String key,
                                                                          @RequestParam(value = "value", defaultValue = "") String value,
                                                                          @RequestParam(value = "includePreservedKey", required = false, defaultValue = "true") boolean includePreservedKey) {
        DisplayConfigModel displayConfigModel = null;
        try {
            // A missing value parameter arrives as the empty string, so a POST carrying only
            // companyId and key stores that key with an empty value; includePreservedKey is also
            // passed to the service besides choosing the response form.
            displayConfigModel = configWebService.saveDisplayConfig(companyId, key, value, includePreservedKey);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        if (includePreservedKey)
            return buildResponse(displayConfigModel.convertToMap());
        else
            return buildResponse(displayConfigModel.getDisplayConfigExclusionPreservedKey());
    }

    @RequestMapping(value = "/company/displayconfig", method = RequestMethod.DELETE)
    @ResponseBody
    public Response deleteDisplayConfigByCompany(@RequestParam(value = "companyId", required = true) Long companyId,
                                                 @RequestParam(value = "key", required = true) String key) {
        // There is no exception mapping or audit here; anything deleteDisplayConfig throws
        // propagates unchanged.
        configWebService.deleteDisplayConfig(companyId, key);
        return buildOkResponse();
    }

    @RequestMapping(value = "/chatconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<ChatConfigModel> postChatConfig(@RequestBody ChatConfigModel chatConfigModel) {
        // The chat validator runs first; its first field error picks the response key.
        requestChatConfigValidator(chatConfigModel);
        ChatConfigModel returnModel = null;
        try {
            returnModel = configWebService.saveChatConfig(getSessionUser().getCompanyId(), chatConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.CHAT);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/chat/attach/config", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<ChatAttachConfigModel> postChatAttachConfig(@RequestBody ChatAttachConfigModel chatAttachConfigModel) {
        // Attachment and message settings skip validation and exception mapping but are audited
        // under the same CHAT field as the main chat config, so the audit entries don't tell the
        // three apart.
        ChatAttachConfigModel returnModel = configWebService.saveChatAttachConfig(getSessionUser().getCompanyId(), chatAttachConfigModel);
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.CHAT);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/chat/message/config", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<ChatMessageConfigModel> postChatMessageConfig(@RequestBody ChatMessageConfigModel chatMessageConfigModel) {
        ChatMessageConfigModel returnModel = configWebService.saveChatMessageConfig(getSessionUser().getCompanyId(), chatMessageConfigModel);
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.CHAT);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/resetpassword", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<StringModel> getCompanyResetPassword() {
        // Reads the company's whole password config and returns only its reset password, wrapped
        // in a StringModel.
        PasswordConfigModel pwdConfig = configWebService.getByCompany(getSessionCompanyId());
        return buildResponse(new StringModel(pwdConfig.getResetPassword()));
    }

    @RequestMapping(value = "/ehr/attnd/ip/manage/config", method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<AttndIpConfigModel> postIpManageConfig(@RequestBody AttndIpConfigModel attndIpConfigModel) {
        AttndIpConfigModel returnModel = null;
        try {
            // Mapped to PUT only, unlike most save endpoints here, which also accept POST.
            returnModel = configWebService.saveAccessAllowIpConfig(getSessionCompanyId(), attndIpConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        // Attendance IP settings are audited under ATTENDANCE.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.ATTENDANCE);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/ehr/attnd/ip/manage/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AttndIpConfigModel> getIpManageConfig() {

        // Read-only counterpart; no exception mapping, so lookup failures propagate unchanged.
        AttndIpConfigModel attndIpConfigModel = configWebService.getAccessAllowIpConfig(getSessionCompanyId());
        return buildResponse(attndIpConfigModel);
    }

    @RequestMapping(value = "/timeline/ip/manage/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<TimelineAccessIpConfigModel> createTimelineAccessIpManageConfig(@RequestBody TimelineAccessIpConfigModel model) {
        TimelineAccessIpConfigModel returnModel = null;
        try {
            // Timeline IP settings follow the same save, map and audit sequence as the attendance
            // IP endpoint.
            returnModel = configWebService.saveTimelineAccessAllowIpConfig(getSessionCompanyId(), model);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }

        // Timeline IP changes are audited under the same ATTENDANCE field as attendance IP
        // changes.
        auditManager.auditSaveConfig(getSessionUser(), ConfigField.ATTENDANCE);
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/timeline/ip/manage/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<TimelineAccessIpConfigModel> getTimelineAccessIpManageConfig() {
        // Returns whatever the service gives for the session's company, without mapping.
        TimelineAccessIpConfigModel timelineAccessIpConfigModel = configWebService.getTimelineAccessAllowIpConfig(getSessionCompanyId());
        return buildResponse(timelineAccessIpConfigModel);
    }

    @RequestMapping(value = "/tmw/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<TMWConfigModel> getTMWConfig() {
        TMWConfigModel model = new TMWConfigModel();
        try {
            // Two separately stored strings are read, one for the flags and labels and one for the
            // server list, and merged into one model.
            String tmwConfig = configProvider.getTMWConfig();
            String tmwServerInfo = configProvider.getTMWServerInfo();
            // Parsing errors from either converter are caught below and reported as a bad request.
            model = convertJsonToTMWConfigModel(tmwConfig, tmwServerInfo);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/tmw/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public Response postTMWConfig(@RequestBody TMWConfigModel model) {
        try {
            // The flags and labels are saved before the server list, so if the second save throws,
            // this method does not undo the first.
            configProvider.saveTMWConfig(convertTMWConfigToJson(model));
            configProvider.saveTMWServerInfo(convertTMWServerInfoToJson(model.getServerInfos()));
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }
    
    @RequestMapping(value = "/attnd/sync/config", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<AttndSyncConfigModel> getAttndSyncConfig() {
        AttndSyncConfigModel model;
        try {
            // Quartz's SchedulerException is the only failure mapped here; it becomes a bad
            // request.
            model = attndSyncConfigManager.getAttndSyncConfigModel();
        } catch (SchedulerException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(model);
    }
    
    @RequestMapping(value = "/attnd/sync/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public Response postAttndSyncConfig(@RequestBody AttndSyncConfigModel model) {
        try {
            // Any exception from handleAttndSyncQuartz, not just scheduler errors, becomes a bad
            // request.
            attndSyncConfigManager.handleAttndSyncQuartz(model);
        } catch (Exception e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }

    /**
     * An empty config string leaves the flags and labels at the model's defaults, and an empty
     * server string leaves serverInfos at its default; each part is filled only when its string
     * has content.
     */
    private TMWConfigModel convertJsonToTMWConfigModel(String tmwConfigs, String tmwServerInfos) throws Exception {
        TMWConfigModel model = new TMWConfigModel();
        if (StringUtil.isNotEmpty(tmwConfigs)) {
            // The cast assumes the stored text parses to a JSON object; a JSON array would raise
            // ClassCastException, which getTMWConfig reports as a bad request.
            JSONObject tmwConfigJson = (JSONObject) JSONSerializer.toJSON(tmwConfigs);
            // These seven keys must match the ones written by convertTMWConfigToJson, or a saved
            // value won't come back on the next read.
            model.setUseTMWFolder(tmwConfigJson.getBoolean("useTMWFolder"));
            model.setUseSpamFolder(tmwConfigJson.getBoolean("useSpamFolder"));
            model.setKoLabel(tmwConfigJson.getString("koLabel"));
            model.setEnLabel(tmwConfigJson.getString("enLabel"));
            model.setJaLabel(tmwConfigJson.getString("jaLabel"));
            model.setZhcnLabel(tmwConfigJson.getString("zhcnLabel"));
            model.setZhtwLabel(tmwConfigJson.getString("zhtwLabel"));
        }
        if (StringUtil.isNotEmpty(tmwServerInfos)) {
            this.convertJsonToTMWServerInfo(tmwServerInfos);
            // Only the list from this call is stored on the model.
            model.setServerInfos(this.convertJsonToTMWServerInfo(tmwServerInfos));
        }
        return model;
    }

    /**
     * TypeReference keeps the List element type at runtime, so Jackson builds TMWServerInfoModel
     * objects rather than maps.
     */
    private List<TMWServerInfoModel> convertJsonToTMWServerInfo(String tmwServerInfos) throws Exception {
        List<TMWServerInfoModel> models = new ArrayList<TMWServerInfoModel>();
        models = objectMapper.readValue(tmwServerInfos, new TypeReference<List<TMWServerInfoModel>>() {
        });
        return models;
    }

    private String convertTMWConfigToJson(TMWConfigModel tmwConfig) {
        JSONObject tmwConfigJson = new JSONObject();
        // Writes exactly the seven keys that convertJsonToTMWConfigModel reads back.
        tmwConfigJson.put("useTMWFolder", tmwConfig.isUseTMWFolder());
        tmwConfigJson.put("useSpamFolder", tmwConfig.isUseSpamFolder());
        tmwConfigJson.put("koLabel", tmwConfig.getKoLabel());
        tmwConfigJson.put("enLabel", tmwConfig.getEnLabel());
        tmwConfigJson.put("jaLabel", tmwConfig.getJaLabel());
        tmwConfigJson.put("zhcnLabel", tmwConfig.getZhcnLabel());
        tmwConfigJson.put("zhtwLabel", tmwConfig.getZhtwLabel());
        return tmwConfigJson.toString();
    }

    private String convertTMWServerInfoToJson(List<TMWServerInfoModel> tmwServerInfos) throws Exception {
        // Jackson writes a null list as the text null, which is not empty, so the reader passes it
        // to readValue and gets a null list back.
        return objectMapper.writeValueAsString(tmwServerInfos);
    }

    private void requestContactConfigModelValidator(ContactConfigModel contactConfigModel) throws BadRequestException {
        // The second argument is only the object name Spring records in the errors; it does not
        // affect which message key is chosen.
        BindException errors = new BindException(contactConfigModel, "contactConfigModel");
        contactConfigValidator.validate(contactConfigModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            // ExceptionMessageKey.valueOf needs the error code to equal an enum constant name
            // exactly; any other code throws IllegalArgumentException instead of the bad-request
            // exception.
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            // The whole BindException travels with the exception, so every recorded error is kept
            // even though only the first field error chose the key.
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    private void requestChatConfigValidator(ChatConfigModel configModel) throws BadRequestException {
        // The object name is the runtime class's simple name, for example ChatConfigModel.
        BindException errors = new BindException(configModel, configModel.getClass().getSimpleName());
        chatConfigModelValidator.validate(configModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    private void requestAppConfigValidator(AppConfigModel configModel) throws BadRequestException {
        // Board and community models arrive here with their own runtime class names as the object
        // name, such as BoardConfigModel or CommunityConfigModel.
        BindException errors = new BindException(configModel, configModel.getClass().getSimpleName());
        appConfigValidator.validate(configModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    private void requestEtcConfigValidator(EtcConfigPostModel etcConfigModel) throws BadRequestException {
        // Same pattern as the other helpers, with a fixed object name and the etc validator.
        BindException errors = new BindException(etcConfigModel, "etcConfigModel");
        etcValidator.validate(etcConfigModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    private void loginOutConfigModelValidator(LogInOutConfigModel loginoutConfigModel) throws BadRequestException {
        // Login and logout settings use the same first-error-to-key mapping as the other helpers.
        BindException errors = new BindException(loginoutConfigModel, "loginoutConfigModel");
        logInOutValidator.validate(loginoutConfigModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    private void requestPasswordConfigValidator(PasswordConfigModel passwordConfigModel) throws BadRequestException {
        BindException errors = new BindException(passwordConfigModel, "requsetPasswordConfig");
        passwordValidator.validate(passwordConfigModel, errors);
        if (errors.hasErrors()) {
            FieldError firstError = errors.getFieldError();
            ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
        // Runs only when the field validation passed, since any error above throws first; the
        // reset-password rules are checked by the validator's own method.
        passwordValidator.validateResetPassword(passwordConfigModel);
    }

    @RequestMapping(value = "/org/exposure/config", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public ResponseWrapper<OrgExposureConfigModel> setOrgExposureConfig(@RequestBody OrgExposureConfigModel orgExposureConfigModel) {
        OrgExposureConfigModel returnModel = null;
        try {
            // Org exposure saves are not audited, unlike most other company settings.
            returnModel = configWebService.saveOrgExposureConfig(getSessionCompanyId(), orgExposureConfigModel);
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/org/exposure/config", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<OrgExposureConfigModel> getOrgExposureConfig() {
        // Returned directly from the service with no exception mapping.
        OrgExposureConfigModel returnModel = configWebService.getOrgExposureConfig(getSessionCompanyId());
        return buildResponse(returnModel);
    }

    @RequestMapping(value = "/mailaddr/exposure/config", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<Boolean> getMailAddrExposureConfig() {
        // The Boolean from the service is wrapped as it is, with no model around it.
        return buildResponse(configWebService.getMailAddrExposureConfig(getSessionCompanyId()));
    }

    @RequestMapping(value = "/mailaddr/exposure/config", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public Response setMailAddrExposureConfig(@RequestParam("mailExposure") boolean mailExposure) {
        // mailExposure is a required request parameter because @RequestParam defaults to required,
        // so Spring rejects a request without it before this line runs.
        configWebService.setMailAddrExposureConfig(getSessionCompanyId(), mailExposure);
        return buildOkResponse();
    }

    @RequestMapping(value = "/system/googleconfig", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<List<GoogleAnalyticsModel>> getGoogleConfig() {
        // The list covers all companies and comes from the provider, not from the session's
        // company.
        return buildResponse(configProvider.getCompaniesGoogleConfig());
    }

    @RequestMapping(value = "/system/googleconfig", method = {RequestMethod.POST})
    @ResponseBody
    public Response setGoogleConfig(@RequestBody List<GoogleAnalyticsModel> models) {
        // The whole list is handed to the provider in one call and nothing is audited.
        configProvider.setCompaniesGoogleConfig(models);
        return buildOkResponse();
    }

    @RequestMapping(value = "/system/apnscert", method = {RequestMethod.POST})
    @ResponseBody
    public Response setApnsCertification(@RequestBody ApnsManagerModel model) {
        // The certificate model goes straight to the provider, with no validation or exception
        // mapping here.
        configProvider.setApnsCertification(model);
        return buildOkResponse();
    }

    @RequestMapping(value = "/system/apnsinfo", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<ApnsManagerModel> getApnsInfo() {
        return buildResponse(configProvider.getApnsCertificationInfo());
    }

    @RequestMapping(value = "/system/messenger/type", method = {RequestMethod.GET})
    @ResponseBody
    public ResponseWrapper<String> getMessengerType() {
        // Returned as a bare String inside the response wrapper.
        String messengerType = configProvider.getMessengerType();
        return buildResponse(messengerType);
    }

    @RequestMapping(value = "/system/messenger/type/{type}", method = {RequestMethod.PUT})
    @ResponseBody
    public Response setMessengerType(@PathVariable("type") String type) {
        // The path segment is stored as given; this controller does no check on its value.
        configProvider.saveMessengerType(type);
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/storeconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    public ResponseWrapper<StoreAdminModel> saveStoreConfig(@RequestBody StoreAdminModel model) {
        // Neither the store save nor the read below maps exceptions or writes an audit entry.
        return buildResponse(this.configWebService.saveStoreConfig(this.getSessionCompanyId(), model));
    }

    @ResponseBody
    @RequestMapping(value = "/storeconfig", method = RequestMethod.GET)
    public ResponseWrapper<StoreAdminModel> getStoreConfig() {
        return buildResponse(this.configWebService.getStoreConfig(this.getSessionCompanyId()));
    }

    @RequestMapping(value = "/config/agreement/{type}", method = {RequestMethod.POST, RequestMethod.PUT})
    @ResponseBody
    public ResponseWrapper<AgreementConfigModel> saveConfigAgreement(
            @PathVariable("type") AgreementConfigType type,
            @RequestBody AgreementConfigModel agreementConfigModel) {
        // The company comes from the session actor; only the agreement flag from the body is used,
        // and the service's model replaces the request body in the response.
        SessionUser actor = this.getSessionUser();
        try {
            // Spring converts the type path segment to AgreementConfigType before this method
            // runs, so an unknown name fails there rather than here.
            agreementConfigModel = agreementService.saveCompanyAgreement(actor.getCompanyId(), type, agreementConfigModel.isAgreement());
        } catch (NotFoundCompanyException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
        } catch(NotFoundException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
        return buildResponse(agreementConfigModel);
    }

    @RequestMapping(value = "/gotalkconfig", method = {RequestMethod.POST})
    @ResponseBody
    public Response saveGoTalkConfig() {
        // The POST carries no body; it calls createFreeMeetingRoomByAll and returns OK when that
        // call returns normally.
        meetingService.createFreeMeetingRoomByAll();
        return buildOkResponse();
    }

    @RequestMapping(value = "/system/chatbotconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<ChatBotConfigModel> getChatBotConfig() {
        // Only the use flag is filled in from the provider; other fields keep the model's
        // defaults.
        ChatBotConfigModel chatBotConfigModel = new ChatBotConfigModel();
        chatBotConfigModel.setUse(configProvider.useChatBotService());
        return buildResponse(chatBotConfigModel);
    }

    @RequestMapping(value = "/system/chatbotconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public Response saveChatBotConfig(@RequestBody ChatBotConfigModel model) {
        // Only the use flag from the body is read; any other fields are ignored.
        configProvider.setUseChatBotService(model.isUse());
        return buildOkResponse();
    }

    @RequestMapping(value = "/system/openapiconfig", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<OpenApiConfigModel> getOpenApiConfig() {
        OpenApiConfigModel model = new OpenApiConfigModel();
        // Only the open API use flag is filled in from the provider.
        model.setOpenApiUse(configProvider.useOpenApiService());
        return buildResponse(model);
    }

    @RequestMapping(value = "/system/openapiconfig", method = {RequestMethod.PUT, RequestMethod.POST})
    @ResponseBody
    public Response saveOpenApiConfig(@RequestBody OpenApiConfigModel model) {
        // As with the chat bot setting, only one flag is taken from the body.
        configProvider.setUseOpenApiService(model.isOpenApiUse());
        return buildOkResponse();
    }

    /**
     * 사이트 제어 옵션 사용여부를 가져온다.
     */
    @RequestMapping(value = "/system/sitecontroloption", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BooleanModel> isSiteControlOptionOn() {
        // The provider's flag is wrapped in a BooleanModel so the client gets an object rather
        // than a bare boolean.
        return buildResponse(new BooleanModel(configProvider.isSiteControlOptionOn()));
    }

    /**
     * 사이트 제어 옵션 사용여부를 설정한다.
     * 사용여부를 false 로 변경시킬 수 없다.
     */
    @RequestMapping(value = "/system/sitecontroloption", method = RequestMethod.POST)
    @ResponseBody
    public Response setSiteControlOptionOn(@RequestBody BooleanModel booleanModel) {
        // Traced cases: stored true with request false throws; stored false with request false
        // writes nothing and returns OK; a true request reaches the setter below whatever the
        // stored value is.
        if (configProvider.isSiteControlOptionOn() && !booleanModel.isData()) {
            throw new BadRequestException("사이트 제어 옵션 사용여부는 true 에서 false 로 변경할 수 없습니다.");
        }
        // The provider call takes no argument and this class has no way to turn the option off, so
        // turning it on is the only write.
        if (booleanModel.isData()) {
            configProvider.setSiteControlOptionOn();
        }
        return buildOkResponse();
    }

    /**
     * 현재 사용자의 관리자잡 체크.
     */
    @RequestMapping(value = "/site/adminjob/check", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<BooleanModel> hasAdminJobOption() {
        // Unlike the other provider calls in this class, this check is scoped by the session's
        // company id.
        return buildResponse(new BooleanModel(configProvider.hasAdminJobOption(getSessionCompanyId())));
    }
}
