/*
 * Spring MVC admin REST endpoints for managing users in the session's company. They cover paged
 * listing and CSV export, create, update and delete, bulk changes of status, position, duty,
 * grade, mail group and user group, duplicate checks for login id and employee number, password
 * changes, mail-domain lookups and photo upload. Most handlers take the company id or session user
 * from BaseUserController and delegate to UserWebService or MailUserSyncer. Many of them turn
 * service exceptions into BadRequestException. The mutating and listing handlers audit only after
 * the service call returns, so a failed call leaves no audit entry.
 */
package com.evladex.go.core.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.BaseUserController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.DeleteUserModel;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.IdsWithStringModel;
import com.evladex.go.core.domain.model.MailGroupModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.domain.model.SystemMailSettingModel;
import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.core.domain.model.UserAvaliableEmailsModel;
import com.evladex.go.core.domain.model.UserBaseModel;
import com.evladex.go.core.domain.model.UserCSVModel;
import com.evladex.go.core.domain.model.UserDetailModel;
import com.evladex.go.core.domain.model.UserPasswordModel;
import com.evladex.go.core.domain.model.UserPhotoModel;
import com.evladex.go.core.domain.model.UserPostModel;
import com.evladex.go.core.domain.model.UserRowModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.SystemConfigManager;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.mail.domain.model.MailDomainUserVirtualDomainModel;
import com.evladex.go.mail.domain.model.MailDomainVirtualDomainModel;
import com.evladex.go.mail.service.MailUserSyncer;
import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class UserController extends BaseUserController {
	/**
	 * Sort field and direction used by the user list and its CSV download when the client omits
	 * them; the deleted-user endpoints repeat the same values as literals.
	 */
	private static final String USER_DEFAULT_PROPERTY = "name";
	private static final String USER_DEFAULT_DIRECTION = "asc";

	/**
	 * Handles user queries, mutations, password and photo work, and returns the models these
	 * endpoints send back.
	 */
	@Autowired
	private UserWebService userWebService;
	/**
	 * Used here for email duplication checks and mail group lookups, always scoped by the
	 * session's company id.
	 */
	@Autowired
	private MailUserSyncer mailUserSyncer;
	/**
	 * Records admin actions; bulk actions log one representative user plus a count of the others.
	 */
	@Autowired
	private AuditManagerForAdmin auditManager;
    /**
     * Source of the raw system configuration value returned by getSystemMailSetting.
     */
    @Autowired
    private SystemConfigManager systemConfigManager;

	/**
	 * Paged user list. Without parameters it requests page 0 with 20 rows, sorted by name
	 * ascending. The optional filters stay null when absent and go unchanged to the service
	 * together with the company taken from the session.
	 */
	@RequestMapping(value = "/user/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<UserRowModel>> getUsers(
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "property", defaultValue = USER_DEFAULT_PROPERTY) String property,
			@RequestParam(value = "direction", defaultValue = USER_DEFAULT_DIRECTION) String direction,
			@RequestParam(value = "positionFilter", required = false) Long positionFilter,
			@RequestParam(value = "gradeFilter", required = false) Long gradeFilter,
			@RequestParam(value = "userGroupFilter", required = false) Long userGroupFilter,
			@RequestParam(value = "statusFilter", required = false) String statusFilter,
			@RequestParam(value = "mailGroupFilter", required = false) String mailGroupFilter,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword) {
		PageModel<UserRowModel> userPage = null;
		try {
			// Passes false as the final flag, where the CSV download passes true for the same
			// query.
			userPage = userWebService.gets(getSessionCompanyId(), page, offset,
					positionFilter, gradeFilter, userGroupFilter, statusFilter,
					mailGroupFilter, searchType, keyword, direction, property, false);
		} catch (Exception e) {
			// Any failure in the query, checked or not, becomes a BadRequestException that keeps
			// the original as its cause.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		// Runs only after a successful query, because the catch above rethrows. It records the
		// page and the filters, but not the page size or sort order.
		auditManager.auditGetUsers(getSessionUser(), page, positionFilter,
				gradeFilter, userGroupFilter, statusFilter, mailGroupFilter,
				searchType, keyword);

		return buildResponse(userPage);
	}

	/**
	 * CSV export of the same filtered user query, requested as a single page.
	 */
	@RequestMapping(value = "/user/download/list", method = RequestMethod.GET, produces = {
            "text/csv", "application/json" })
	@ResponseBody
	public CsvResponse downloadUsers(
			@RequestParam(value = "property", defaultValue = USER_DEFAULT_PROPERTY) String property,
			@RequestParam(value = "direction", defaultValue = USER_DEFAULT_DIRECTION) String direction,
			@RequestParam(value = "positionFilter", required = false) Long positionFilter,
			@RequestParam(value = "gradeFilter", required = false) Long gradeFilter,
			@RequestParam(value = "userGroupFilter", required = false) Long userGroupFilter,
			@RequestParam(value = "statusFilter", required = false) String statusFilter,
			@RequestParam(value = "mailGroupFilter", required = false) String mailGroupFilter,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(value = "keyword", required = false) String keyword) {
		PageModel<UserRowModel> userPage = null;
		try {
			// Asks for page 0 with a page size of 65536, so the export requests up to 65536 rows
			// in one page instead of paging.
			userPage = userWebService.gets(getSessionCompanyId(), 0, 65536,
					positionFilter, gradeFilter, userGroupFilter, statusFilter,
					mailGroupFilter, searchType, keyword, direction, property, true);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		auditManager.auditDownloadUsers(getSessionUser(), positionFilter,
				gradeFilter, userGroupFilter, statusFilter, mailGroupFilter,
				searchType, keyword);

		// Builds the CSV from the page content, using a message key for the download file name and
		// the column set defined for user downloads.
		return buildCsvData(userPage.getContent(),
                "admin.user.download.filename", CsvFieldConstants.USERS_DOWNLOAD);
	}

	/**
	 * Creates a user in the admin's own company: the company id comes from the session, never from
	 * the request body. IOException from the service propagates unwrapped.
	 */
	@RequestMapping(value = "/user", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<UserBaseModel> createUser(@RequestBody UserPostModel userModel) throws IOException {
		SessionUser session = getSessionUser();
		UserBaseModel createUserModel = userWebService.create(
				session.getCompanyId(), userModel);

		// The audit uses the name and position of the model the service returned, not the
		// submitted body.
		auditManager.auditSaveUser(session, createUserModel.getName(),
				createUserModel.getPosition());
		return buildResponse(createUserModel);
	}

	/**
	 * Returns a user's mail settings in the same UserPostModel shape that updateUser accepts. A
	 * ParseException from the service propagates to the caller.
	 */
	@RequestMapping(value = "/user/mailinfo/{userId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<UserPostModel> getUserMailInfo(@PathVariable("userId") Long userId) throws ParseException {
	    UserPostModel userPostModel = userWebService.getMailUserInfo(userId);
	    return buildResponse(userPostModel);
	}

    /**
     * Two paths map to this handler. It reads the per-authenticated-user send size limit from the
     * smtp/mtaadmin group and returns it as the raw string, without parsing.
     */
    @RequestMapping(value = { "/system/mailsetting", "/mailsetting" }, method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<SystemMailSettingModel> getSystemMailSetting() {

        String limitSendMailSize = systemConfigManager.getSystemConfigValue(
                "smtp/mtaadmin", "limitsendmailsize_perauthuser");

        return buildResponse(new SystemMailSettingModel(limitSendMailSize));
    }

    /**
     * Serves both the user path and the mail-info path for PUT. The service call receives only the
     * session's company id and the request body.
     */
    @RequestMapping(value = { "/user/{userId}", "/user/mailinfo/{userId}" }, method = RequestMethod.PUT)
    @ResponseBody
    public ResponseWrapper<UserBaseModel> updateUser(
            @PathVariable("userId") Long userId,
            @RequestBody UserPostModel userModel) throws IOException {
        SessionUser session = getSessionUser();
        UserBaseModel updateUserModel = userWebService.update(session.getCompanyId(), userModel);
        // The trailing 0 is the count of additional affected users, since an update touches one
        // user.
        auditManager.auditModifyUser(session, updateUserModel.getName(), updateUserModel.getPosition(), 0);
        return buildResponse(updateUserModel);
    }

	/**
	 * Bulk delete. The service must return at least one deleted user, because the audit reads
	 * element 0. If it returns an empty list, get(0) throws IndexOutOfBoundsException.
	 */
	@RequestMapping(value = "/user", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteUser(@RequestBody IdsModel userIds) {
		SessionUser session = getSessionUser();
		List<UserBaseModel> deletedUsers = null;
		deletedUsers = userWebService.delete(session, userIds.getIds());
		// Logs the first deleted user plus the number of the remaining requested ids. For example,
		// 3 ids give the first user's name and position plus a count of 2.
		auditManager.auditDeleteUser(session, deletedUsers.get(0).getName(),
				deletedUsers.get(0).getPosition(), userIds.getIds().size() - 1);
		return buildOkResponse();
	}

	/**
	 * Applies the body's single id to every user in its id list. Only BadRequestException is
	 * caught and rethrown with the generic BAD_REQUEST key; any other exception propagates
	 * unchanged.
	 */
	@RequestMapping(value = "/user/status", method = RequestMethod.PUT, consumes = {
			"application/xml", "application/json" })
	@ResponseBody
	public Response putChangeStatus(@RequestBody IdsModel userIds) {
		List<UserDetailModel> users = null;
		try {
			users = userWebService.changeStatusByUserIds(userIds.getIds(),
					userIds.getId());
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		// Reloads the first changed user so the audit label can be built as name, a space, then
		// position. The count passed is the number of other changed users.
		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		auditManager.auditUpdateStatus(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);

		return buildOkResponse();
	}

	/**
	 * Bulk position change through the generic domain-code updater. Duty, grade and user-group
	 * changes follow the same pattern with a different code type.
	 */
	@RequestMapping(value = "/user/position", method = RequestMethod.PUT, consumes = {
			"application/xml", "application/json" })
	@ResponseBody
	public Response putChangePosition(@RequestBody IdsModel userIds) {
		List<SimpleUserModel> users = null;
		try {
			users = userWebService.changeDomainCodeByUsers(
					DomainCode.CodeType.POSITION, userIds.getIds(),
					userIds.getId());
		} catch (Exception e) {
			// Unlike the status change, this catches every exception, so any failure reaches the
			// client as BAD_REQUEST.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		auditManager.auditUpdatePosition(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);

		return buildOkResponse();
	}

	/**
	 * Same flow as the position change, using the DUTY code type and the duty audit entry.
	 */
	@RequestMapping(value = "/user/duty", method = RequestMethod.PUT, consumes = {
			"application/xml", "application/json" })
	@ResponseBody
	public Response putChangeDuty(@RequestBody IdsModel userIds) {
		List<SimpleUserModel> users = null;
		try {
			users = userWebService.changeDomainCodeByUsers(
					DomainCode.CodeType.DUTY, userIds.getIds(), userIds.getId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		auditManager.auditUpdateDuty(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);

		return buildOkResponse();
	}

	/**
	 * Same flow as the position change, using the GRADE code type and the grade audit entry.
	 */
	@RequestMapping(value = "/user/grade", method = RequestMethod.PUT)
	@ResponseBody
	public Response putChangeGrade(@RequestBody IdsModel userIds) {
		List<SimpleUserModel> users = null;
		try {
			users = userWebService.changeDomainCodeByUsers(
					DomainCode.CodeType.GRADE, userIds.getIds(), userIds.getId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		auditManager.auditUpdateGrade(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);

		return buildOkResponse();
	}

	/**
	 * Moves the listed users to the mail group named by the body's string id. The service result
	 * is not read.
	 */
	@RequestMapping(value = "/user/mailgroup", method = RequestMethod.PUT)
	@ResponseBody
	public Response putChangeMailGroup(@RequestBody IdsWithStringModel userIds) {

		try {
			userWebService.changeMailGroupByUsers(userIds.getIds(),
					userIds.getStringId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		// The audit user comes from the request ids, not from a service result, and the logged id
		// is that user's own id. An empty id list makes get(0) throw here.
		UserBaseModel userBaseModel = userWebService.get(userIds.getIds().get(0));
		auditManager.auditUpdateMailGroup(getSessionUser(), userBaseModel.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), userIds.getIds().size()-1);

		return buildOkResponse();
	}

	/**
	 * Adds users to the group given by the body's id through addUserGroupByUsers.
	 */
	@RequestMapping(value = "/user/usergroup/add", method = RequestMethod.PUT)
	@ResponseBody
	public Response putAddUserGroup(@RequestBody IdsModel userIds) {
		List<SimpleUserModel> users = null;
		try {
			users = userWebService.addUserGroupByUsers(userIds.getIds(),
					userIds.getId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		// Uses the same audit entry as the change-user-group endpoint below, so the audit log does
		// not tell the two operations apart.
		auditManager.auditUpdateUserGroup(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);
		return buildOkResponse();
	}

	/**
	 * Switches users to another user group through the generic domain-code updater with the
	 * USERGROUP type.
	 */
	@RequestMapping(value = "/user/usergroup/change", method = RequestMethod.PUT)
	@ResponseBody
	public Response putChangeUserGroup(@RequestBody IdsModel userIds) {
		List<SimpleUserModel> users = null;
		try {
			users = userWebService.changeDomainCodeByUsers(
					DomainCode.CodeType.USERGROUP, userIds.getIds(), userIds.getId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		UserBaseModel userBaseModel = userWebService.get(users.get(0).getId());
		auditManager.auditUpdateUserGroup(getSessionUser(), userIds.getId(),
				userBaseModel.getName() + " " + userBaseModel.getPosition(), users.size()-1);
		return buildOkResponse();
	}

	/**
	 * Login-id duplicate check. When no userId is given, or no user exists for it, any existing
	 * email rejects the request. For an existing user, the check is skipped when the submitted id
	 * equals the stored login id.
	 */
	@RequestMapping(value = "/user/idcheck", method = RequestMethod.GET)
	@ResponseBody
	public Response idCheck(
			@RequestParam(value = "emailId", required = true) String emailId,
			@RequestParam(value = "userId", required = false) Long userId) {

		User user = null;
		// Only loads the stored user when a userId is supplied; otherwise user stays null and the
		// first branch below handles the request.
		if(userId != null) {
			user = userWebService.getUser(userId);
		}

		if (user == null
				&& mailUserSyncer.isDuplicatedEmail(emailId,
						getSessionCompanyId())) {
			throw new BadRequestException(ExceptionMessageKey.DUPLICATED_LOGIN_ID);
		}

		// For example, if user 5 is stored with login id "a" and submits "a", the request passes
		// without a lookup. If it submits "b", the duplicate check runs.
		if (user != null
				// 로컬에서 불러온 아이디가 전달받은 아이디와 다르고
				&& !StringUtil.isNotEmptyAndEquals(user.getLoginId(), emailId)
				// 전달받은 아이디가 중복 오류인 경우
				&& mailUserSyncer.isDuplicatedEmail(emailId,
						getSessionCompanyId())) {
			throw new BadRequestException(
					ExceptionMessageKey.DUPLICATED_LOGIN_ID);
		}
		return buildOkResponse();
	}

	/**
	 * Employee number check. A false result from the service is reported as DUPLICATED_EMPNO. The
	 * optional userId is passed through to the service unchanged.
	 */
	@RequestMapping(value = "/user/employeenocheck", method = RequestMethod.GET)
	@ResponseBody
	public Response employeeNoCheck(
			@RequestParam(value = "employeeNo", required = true) String employeeNo,
			@RequestParam(value = "userId", required = false) Long userId) {

		if (!userWebService.validateEmployeeNumberDuplication(
				getSessionUser().getCompanyId(), employeeNo, userId)) {
			throw new BadRequestException(ExceptionMessageKey.DUPLICATED_EMPNO);
		}
		return buildOkResponse();
	}

	/**
	 * 사용자 삭제 리스트.
	 *
	 * @param page 현재 페이지 번호
	 * @param offset 페이지 차수
	 * @param property 정렬 필드명
	 * @param direction 정렬 방향
	 * @param searchType 검색 타입
	 * @param keyword 검색어
	 * @return 사용자 삭제 리스트
	 */
	@RequestMapping(value = "/deleteuser/list", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<DeleteUserModel>> getDeleteUserList(
			@RequestParam(defaultValue = "0") int page,
			@RequestParam(defaultValue = "20", value = "offset") int offset,
			@RequestParam(defaultValue = "name", value = "property") String property,
			@RequestParam(defaultValue = "asc", value = "direction") String direction,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(defaultValue = "", value = "keyword") String keyword) {

		// Deleted-user page. The keyword defaults to an empty string rather than null, while
		// searchType may be null.
		PageModel<DeleteUserModel> userPage = null;
		SessionUser session = getSessionUser();
		try {
			String changeProperty = null;
			// A client sort key of deletedDate is sent to the service as createdAt; every other
			// property passes through unchanged.
			if ("deletedDate".equals(property)) {
				changeProperty = "createdAt";
			} else {
				changeProperty = property;
			}

			userPage = userWebService.getDeleteUsers(session, page, offset,
					searchType, keyword, direction, changeProperty);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		// Audits the page and search terms only after the query succeeds.
		auditManager.auditGetDeleteUser(session, page, searchType, keyword);
		return buildResponse(userPage);
	}

	/**
	 * CSV export of deleted users. It uses the same sort-key mapping as the list, a single page of
	 * 65536 rows, and its own file name key and columns.
	 */
	@RequestMapping(value = "/deleteuser/download/list", method = RequestMethod.GET, produces = {
            "text/csv", "application/json" })
	@ResponseBody
	public CsvResponse downloadDeleteUsers(
			@RequestParam(defaultValue = "name", value = "property") String property,
			@RequestParam(defaultValue = "asc", value = "direction") String direction,
			@RequestParam(value = "searchtype", required = false) String searchType,
			@RequestParam(defaultValue = "", value = "keyword", required = false) String keyword) {

		PageModel<DeleteUserModel> userPage = null;
		String changeProperty = null;
		SessionUser session = getSessionUser();

		try {
			// The same deletedDate-to-createdAt mapping as the paged list. Keep the two in step,
			// or sorting in the export will differ from the screen.
			if ("deletedDate".equals(property)) {
				changeProperty = "createdAt";
			} else {
				changeProperty = property;
			}

			userPage = userWebService.getDeleteUsers(session, 0, 65536, searchType, keyword, direction, changeProperty);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		auditManager.auditDownloadDeleteUser(session, searchType, keyword);
		return buildCsvData(userPage.getContent(),
                "admin.user.delete.download.filename", CsvFieldConstants.DELETE_USER_DOWNLOAD);
	}

	/**
	 * Lists the company's mail groups; any lookup failure becomes BAD_REQUEST.
	 */
	@RequestMapping(value = "/mailgroups", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailGroupModel>> getMailGroups() {

		List<MailGroupModel> groups = null;
		try {
			groups = mailUserSyncer.getMailDomainGroups(getSessionCompanyId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(groups);
	}

	/**
	 * Looks up a mail group by name within the session's company. There is no try/catch, so
	 * service exceptions reach the client unwrapped.
	 */
	@RequestMapping(value = "/mailgroup", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<MailGroupModel> getMailGroup(
			@RequestParam(required = true, value = "name") String name) {

		return buildResponse(mailUserSyncer.getMailGroup(name,
				getSessionCompanyId()));
	}

	/**
	 * Both parameters have no annotation, so Spring binds them from request parameters of the same
	 * names and leaves them null when absent. A duplicate is reported as a not-OK response, not an
	 * exception.
	 */
	@RequestMapping(value = "/alternateemail/check", method = RequestMethod.GET)
	@ResponseBody
	public Response isDuplicate(String alternateEmailId, String domainName) {

		try {
			if (mailUserSyncer.isDuplicatedEmail(alternateEmailId,
					getSessionCompanyId())) {
				return buildNOkResponse();
			}
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}

	/**
	 * Downloads a CSV template for bulk user registration. The audit runs before the template is
	 * built, so it is recorded even if the build fails.
	 */
	@RequestMapping(value = "/user/csv/download/form", method = RequestMethod.GET, produces = {
            "text/csv", "application/json" })
	@ResponseBody
	public CsvResponse downloadCSVForm() throws FileNotFoundException,
			IOException {

		auditManager.auditDownloadCsvForm(getSessionUser());
		List<UserCSVModel> models = Lists.newArrayList();
		// The template has exactly one row, the format model supplied by the service.
		models.add(userWebService.getUserCsvFormat());

		// The raw List cast lets the single-model list match buildCsvData's parameter type. The
		// file name here is a literal and the charset is set to UTF-8 explicitly, unlike the other
		// exports.
		return buildCsvData((List) models,
                "user_add_list.csv",
				Charset.forName("UTF-8"),
                CsvFieldConstants.CSV_USER_FORM_DOWNLOAD);
	}

	/**
	 * An admin sets one user's password. The user is named by the path id and the new value comes
	 * from the body. No audit entry is written.
	 */
	@RequestMapping(value = "/user/password/{userId}", method = RequestMethod.PUT)
	@ResponseBody
	public Response updatePassword(@PathVariable("userId") Long userId, @RequestBody UserPasswordModel userProfileModel) {
		userWebService.updatePasswordByAdmin(userProfileModel, userId);
		return buildOkResponse();
	}

	/**
	 * Bulk password reset. The empty check must come first, because the first id is read below.
	 */
	@RequestMapping(value = "/user/password/reset", method = RequestMethod.PUT)
	@ResponseBody
	public Response resetPassword(@RequestBody IdsModel userIds) {
		if (userIds.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		SessionUser session = getSessionUser();
		// Loads the first user before the reset, so the audit can name that user.
		UserPostModel user = userWebService.get(session, userIds.getIds().get(0));
		userWebService.resetPasswordByAdmin(getSessionCompanyId(), userIds.getIds());
        // Logged as a user modification, with the count of remaining users. For example, 4 ids log
        // the first user plus 3.
        auditManager.auditModifyUser(session, user.getName(), user.getPosition(), userIds.getIds().size() - 1);
		return buildOkResponse();
	}

	/**
	 * Lists the company's mail virtual domains; failures become BAD_REQUEST.
	 */
	@RequestMapping(value = "/virtualdomains", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailDomainVirtualDomainModel>> getVirtualDomains() {

		List<MailDomainVirtualDomainModel> virtualDomain = null;

		try {
			virtualDomain = userWebService
					.getVirtualDomains(getSessionCompanyId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(virtualDomain);
	}

	/**
	 * Lists the company's user-to-virtual-domain entries; failures become BAD_REQUEST.
	 */
	@RequestMapping(value = "/uservirtualdomains", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<MailDomainUserVirtualDomainModel>> getUserVirtualDomains() {

		List<MailDomainUserVirtualDomainModel> userVirtualDomain = null;

		try {
			userVirtualDomain = userWebService
					.getUserVirtualDomains(getSessionCompanyId());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userVirtualDomain);
	}

	/**
	 * Takes no input; the service alone decides which user to remove. Any failure is reported as
	 * BAD_REQUEST.
	 */
	@RequestMapping(value = "/user/delete/install/user", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteInstallUser() {
		try {
			userWebService.deleteInstallUser();
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildOkResponse();
	}


	/**
	 * 사용자 사진 등록.
	 *
	 * @param model 업로드 파일 정보
	 * @return 사용자 사진 정보
	 */
	@RequestMapping(value = "/account/photo/regist", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<UserPhotoModel>> saveBatchAccountPhoto(@RequestBody UploadAttachModel model) {
		// Passes the uploaded file information with the acting admin's id and company to the
		// service, and returns the resulting list of photo models.
		return buildResponse(userWebService
			.savePhotoZip(getSessionUserId(), getSessionCompanyId(), model));
	}

    /**
     * Lists the email addresses available to one user. Only BadRequestException is rewrapped with
     * the generic key; other exceptions propagate unchanged.
     */
    @RequestMapping(value = "/user/available/emails/{userId}", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<UserAvaliableEmailsModel>> getUserAvaliableEmails(
            @PathVariable("userId") Long userId) {

        List<UserAvaliableEmailsModel> emails = null;
        try {
            emails = userWebService.getUserAvaliableEmails(userId);
        } catch (BadRequestException e) {
            throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
        }

        return buildResponse(emails);
    }
}
