/*
 * Exposes REST endpoints for the signed-in user's own data: profile and password updates, config,
 * mobile settings, favorites, push settings, changed-user lists, status changes, birthdays, e-mail
 * addresses and the representative department. Handlers read the user or company through the
 * session helpers inherited from BaseUserController, call userWebService or another injected
 * service, and wrap results with buildResponse or buildOkResponse. Many handlers translate service
 * exceptions into the common BadRequest, NotFound, Unauthorized or InternalServerError exceptions
 * with an ExceptionMessageKey, and a last catch of Exception turns anything else into a server
 * error. Password and push-setting updates are validated into a BindException before any service
 * call. A status change that includes the session user also rewrites the SessionUser stored in
 * SessionContext.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.WebUtil;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.BirthdayModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.PasswordConfigModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.core.domain.model.TodayGadgetModel;
import com.evladex.go.core.domain.model.UserAvaliableEmailsModel;
import com.evladex.go.core.domain.model.UserConfigModel;
import com.evladex.go.core.domain.model.UserFavoriteModel;
import com.evladex.go.core.domain.model.UserMobileAlterationModel;
import com.evladex.go.core.domain.model.UserPasswordModel;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.domain.model.UserProfileModel;
import com.evladex.go.core.domain.model.UserPushSettingModel;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.service.ConfigWebService;
import com.evladex.go.core.service.UserMobileConfigWebService;
import com.evladex.go.core.service.UserPasswordInquiryService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.core.validator.ProfilePasswordValidator;
import com.evladex.go.core.validator.UserPushSettingModelValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.data.web.PageableDefault;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserController extends BaseUserController {

    /**
     * This is used only in putChangeStatus, to store the SessionUser back after its dormant flag
     * changes.
     */
    @Autowired
    private SessionContext sessionContext;

    @Autowired
    private UserWebService userWebService;

    @Autowired
    private UserMobileConfigWebService userMobileConfigWebService;

    @Autowired
    private ConfigWebService configWebService;

    /**
     * Supplies, by company id, the password length and character-inclusion rules that
     * ProfilePasswordValidator is built with.
     */
    @Autowired
    private UserPasswordInquiryService passwordService;

    @RequestMapping(value = "/user/profile/{userId}", method = RequestMethod.PUT)
    public
    @ResponseBody
    ResponseWrapper<UserProfileModel> updateProfile(final HttpServletRequest request,
                                                    @RequestBody final UserProfileModel userProfileModel, @PathVariable("userId") final Long userId) {
        UserProfileModel userModel;
        try {
            // The server root URL derived from the request goes to the service together with the
            // body model and the path userId.
            userModel = userWebService.updateProfile(userProfileModel, userId, WebUtil.getServerRootUrl(request));
        } catch (final UnauthorizedException e) {
            // An UnauthorizedException from the service is reported as a bad request that keeps
            // the UNAUTHORIZED key, and an IOException as a bad request with the
            // INTERNAL_SERVER_ERROR key; other runtime exceptions pass through unchanged.
            throw new BadRequestException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (final IOException e) {
            throw new BadRequestException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildResponse(userModel);
    }

    @RequestMapping(value = "/user/password", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response updatePassword(@RequestBody final UserPasswordModel userProfileModel) {
        // Order matters: the company's password config is loaded and the new password validated
        // before updatePassword runs, so a rejected password throws BadRequestException and
        // nothing is stored.
        final PasswordConfigModel config = configWebService.getByCompany(getSessionCompanyId());
        passwordValidator(getSessionUser(), userProfileModel, config);
        userWebService.updatePassword(userProfileModel, getSessionUser().getId());
        return buildOkResponse();
    }

    @RequestMapping(value = "/user/config/{userId}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<UserConfigModel> getConfig() {
        // The {userId} path segment is not bound, so the config is always read for the session
        // user, and the PUT below writes it the same way.
        final UserConfigModel result = userWebService.getConfig(getSessionUser());
        return buildResponse(result);
    }

    @RequestMapping(value = "/user/config/{userId}", method = RequestMethod.PUT)
    public
    @ResponseBody
    ResponseWrapper<UserConfigModel> updateConfig(@RequestBody final UserConfigModel userConfigModel) {
        final UserConfigModel result = userWebService.updateConfig(userConfigModel, getSessionUser());
        return buildResponse(result);
    }

    @RequestMapping(value = "/user/config/agreegpsinfo/{agree}", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response agreeGpsInfo(@PathVariable("agree") final String agree) {
        final Long userId = getSessionUserId();
        // The agree path value is passed to the service as a raw string without any check here,
        // and setMobileFontSize does the same with fontSize.
        userMobileConfigWebService.updateUserAgreement(userId, agree);
        return buildOkResponse();
    }

    @RequestMapping(value = "/user/config/mobile/font/{fontSize}", method = RequestMethod.PUT)
    public
    @ResponseBody
    Response setMobileFontSize(@PathVariable("fontSize") final String fontSize) {
        final Long userId = getSessionUserId();
        userMobileConfigWebService.updateUserMobileFontSize(userId, fontSize);
        return buildOkResponse();
    }

    @RequestMapping(value = "/user/favorite", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<UserFavoriteModel>> getUserFavorites(
            @RequestParam(value = "page", defaultValue = "0") final int page,
            @RequestParam(value = "offset", defaultValue = "9999") final int offset,
            @RequestParam(value = "sort", required = false, defaultValue = "name desc") final String sort) {
        List<UserFavoriteModel> model = new ArrayList<UserFavoriteModel>();

        try {
            final Long userId = getSessionUser().getId();
            model = userWebService.getFavorites(userId);
        } catch (final NotFoundUserException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/user/favorite", method = RequestMethod.POST)
    public
    @ResponseBody
    ResponseWrapper<List<UserFavoriteModel>> addUserFavorite(@RequestBody final IdListRequest userIds) {
        List<UserFavoriteModel> model = new ArrayList<UserFavoriteModel>();

        try {
            // The whole SessionUser and the ids from the request body go to the service.
            model = userWebService.addFavorites(getSessionUser(), userIds.getIds());
        } catch (final NotFoundUserException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
        } catch (final UnauthorizedException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildResponse(model);
    }

    @RequestMapping(value = "/user/favorite", method = RequestMethod.DELETE)
    public
    @ResponseBody
    Response removeUserFavorite(@RequestBody final IdListRequest userIds) {
        try {
            // The ids to remove are read from the body of the DELETE request.
            userWebService.removeFavorites(getSessionUser(), userIds.getIds());
        } catch (final NotFoundUserException e) {
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_USER, e);
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
        return buildOkResponse();
    }

    @RequestMapping(value = "/users/changed", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<UserMobileAlterationModel>> getSortList(
            @RequestParam(value = "rdate", required = false) final Date dateAsRevision,
            @RequestParam(value = "page", defaultValue = "0") final int page,
            @RequestParam(value = "offset", defaultValue = "20") final int offset,
            @RequestParam(value = "companyId", required = false) final Long companyId) {
        // As in the department lists, a request companyId replaces the session company, and offset
        // defaults to 20 here.
        Long targetCompanyId = getSessionCompanyId();
        if (companyId != null) {
            targetCompanyId = companyId;
        }
        // The placeholder PageModel is overwritten by the service result or the method throws. Any
        // failure in getMobileChangedList becomes InternalServerErrorException.
        PageModel<UserMobileAlterationModel> model = new PageModel<UserMobileAlterationModel>();
        try {
            model = userWebService.getMobileChangedList(dateAsRevision, page, offset, targetCompanyId);
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }

        return buildResponse(model, new Date());
    }

    @GetMapping("/users/accessible")
    public
    @ResponseBody
    ResponseWrapper<List<UserMobileAlterationModel>> getChangedUsersByRevisionInCompanyGroup(
            @RequestParam(value = "rdate", required = false) final Date dateAsRevision,
            @PageableDefault(page = 0, size = 20, sort = "id") final Pageable pageable) {
        // The Pageable defaults to page 0 with 20 items sorted by id, and the client may override
        // page, size and sort. There is no exception translation here, so service errors propagate
        // as thrown.
        PageModel<UserMobileAlterationModel> model = userWebService.getChangedUsersByRevisionInCompanyGroup(getSessionUserId(), dateAsRevision, pageable);
        return buildResponse(model, new Date());
    }

    @RequestMapping(value = "/user/push", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<UserPushSettingModel> getPushSetting() {
        try {
            // The return sits inside the try, so exceptions from getSessionUser, the service or
            // buildResponse all become InternalServerErrorException.
            return buildResponse(userWebService.getPushSetting(getSessionUser().getId()));
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/user/push/{category}", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<UserPushSettingModel> getEventPushSetting(@PathVariable final String category) {
        try {
            // category is taken from the path and passed on as is.
            return buildResponse(userWebService.getEventPushSetting(getSessionUser().getId(), category));
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/user/push/{category}/resources", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<UserPushSettingModel> getResourcePushSetting(@PathVariable final String category,
            @RequestParam(value = "resource", required = false) final String resource) {
        try {
            // resource is optional and reaches the service as null when omitted.
            return buildResponse(userWebService.getResourcePushSetting(getSessionUser().getId(), category, resource));
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @RequestMapping(value = "/user/push", method = RequestMethod.PUT)
    public
    @ResponseBody
    ResponseWrapper<UserPushSettingModel> setPushSetting(@RequestBody final UserPushSettingModel model) {
        // The model is validated by hand, with a BindException named userPushSetting collecting
        // the errors.
        final UserPushSettingModelValidator validator = new UserPushSettingModelValidator();
        final BindException errors = new BindException(model, "userPushSetting");
        validator.validate(model, errors);

        // The check runs outside the try below, so a validation failure stays a
        // BadRequestException rather than being caught and turned into an internal server error.
        if (errors.hasErrors()) {
            throw new BadRequestException(errors.getMessage(), errors);
        }

        try {
            return buildResponse(userWebService.setPushSetting(getSessionUser().getId(), model));
        } catch (final Exception e) {
            throw new InternalServerErrorException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "/user/today", method = RequestMethod.GET)
    public ResponseWrapper<TodayGadgetModel> getTodayGadget() {
        try {
            // Unlike the push handlers, every failure here, whatever its type, becomes a
            // BadRequestException.
            return buildResponse(userWebService.getTodayGadget(getSessionUserId()));
        } catch (final Exception e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * 비밀번호 Validator
     *
     * @param sessionUser       세션 USer 정보
     * @param userPasswordModel 신청 새 비밀번호
     * @param config 회사의 비밀번호 정책 설정
     */
    private void passwordValidator(final SessionUser sessionUser, final UserPasswordModel userPasswordModel,
            final PasswordConfigModel config) throws BadRequestException {

        // Only the session user's name and login id are copied into a UserPostModel, which
        // ProfilePasswordValidator receives as the user alongside the config and the two rule
        // sets.
        final UserPostModel passwordUser = new UserPostModel();
        passwordUser.setName(sessionUser.getName());
        passwordUser.setLoginId(sessionUser.getLoginId());

        // Both rule lookups use the session company id, the same company whose config
        // updatePassword loaded.
        final ProfilePasswordValidator pwValidator = new ProfilePasswordValidator(passwordUser, config, passwordService.getPasswordLengthValidation(getSessionCompanyId()), passwordService.getPasswordIncludeValidation(getSessionCompanyId()));
        // The BindException is built over the config under the name passwordConfigModel, while the
        // object actually validated is the password model.
        final BindException errors = new BindException(config, "passwordConfigModel");
        pwValidator.validate(userPasswordModel, errors);
        if (errors.hasErrors()) {
            final FieldError firstError = errors.getFieldError();
            // Only the first field error is reported. Its code must equal the name of an
            // ExceptionMessageKey constant, since valueOf throws IllegalArgumentException for any
            // other string.
            final ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(firstError.getCode());
            throw new BadRequestException(baseExceptionMessage, errors);
        }
    }

    @RequestMapping(value = "/user/status", method = RequestMethod.PUT, consumes = {"application/xml", "application/json"})
    @ResponseBody
    public Response putChangeStatus(@RequestBody final IdsModel userIds) {
        try {
            // Statuses are changed first, and the session is touched only after the service
            // returns without throwing.
            userWebService.changeStatusByUserIds(userIds.getIds(), userIds.getId());
            Long sessionUserId = getSessionUserId();
            Long statusId = userIds.getId();
            for (Long userId : CollectionUtil.safe(userIds.getIds())) {
                // Long.equals compares values, so ids outside the -128 to 127 Long cache still
                // match, where == would compare references.
                if (sessionUserId.equals(userId)) {
                    SessionUser sessionUser = getSessionUser();
                    // Only status id 1 marks the session user dormant, and any other id clears the
                    // flag. For example, ids [5, 9] with id 1 while user 9 is signed in set
                    // dormant to true and store the SessionUser back in SessionContext.
                    sessionUser.setAccountStatusDormant(statusId == 1);
                    this.sessionContext.setSessionUser(sessionUser);
                }
            }
        } catch (final BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/user/birthdaylist", method = RequestMethod.GET)
    public ResponseWrapper<PageModel<BirthdayModel>> getBirthdayList(
            @RequestParam final String date, @RequestParam(value = "page", required = true, defaultValue = "0") final int page,
            @RequestParam(value = "offset", required = true, defaultValue = "6") final int offset,
            @RequestParam(value = "type", required = false, defaultValue = "init") final String type) {
        // date has no required=false, so it is mandatory. The type defaults to init and offset
        // defaults to 6.
        final PageModel<BirthdayModel> models = userWebService.getBirthdayPages(getSessionCompanyId(), date, page, offset, type);
        // The PageModel is wrapped directly as data rather than through buildResponse, so the
        // whole PageModel sits in the data field and the wrapper's page and date fields are left
        // unset.
        return new ResponseWrapper<PageModel<BirthdayModel>>(models);
    }

    @RequestMapping(value = "/user/available/emails", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<List<UserAvaliableEmailsModel>> getUserAvaliableEmails() {
        List<UserAvaliableEmailsModel> emails = null;
        try {
            emails = userWebService.getUserAvaliableEmails(getSessionUserId());
        } catch (final BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }
        return buildResponse(emails);
    }

    @RequestMapping(value = "/user/representative/dept", method = RequestMethod.GET)
    public
    @ResponseBody
    ResponseWrapper<SimpleDeptModel> getDepartmentsInUserDepartmentOrder() {

        // The representative department is looked up from the session user's id, and no request
        // parameter is read.
        return buildResponse(userWebService.getRepresentativeDept(getSessionUserId()));
    }

    @RequestMapping(value = "/user/password/change/delay", method = RequestMethod.PUT)
    public @ResponseBody Response delayPasswordChange () {
        // This acts on the session user's id only, with no request body.
        userWebService.delayPasswordChange (getSessionUserId());
        return buildOkResponse ();
    }
}
