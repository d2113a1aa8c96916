/*
 * Serves the user-related REST endpoints: profiles, the current session, paged member and
 * organization listings, single-user detail, password checks, organization-service flags, today's
 * badge and read-guide markers. Each handler reads the caller through inherited helpers
 * (getSessionUser, getSessionUserId, getSessionCompanyId), delegates to UserWebService or another
 * injected service, and wraps the result with buildResponse or an ok/not-ok Response. Most
 * handlers catch service exceptions and rethrow them as BadRequestException, NotFoundException or
 * UnauthorizedException with a message key, so clients see a small set of error kinds. Two listing
 * handlers build a Spring PageRequest; the other listings pass page and offset to the service as
 * plain ints.
 */
package com.evladex.go.core.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.FunctionMenu;
import com.evladex.go.core.domain.model.NodeSearchModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.domain.model.SessionUserModel;
import com.evladex.go.core.domain.model.TodayBadgeModel;
import com.evladex.go.core.domain.model.UserDetailModel;
import com.evladex.go.core.domain.model.UserProfileModel;
import com.evladex.go.core.domain.model.converter.SessionUserConverter;
import com.evladex.go.core.domain.type.SiteServiceCompanyConfig;
import com.evladex.go.core.exception.NotFoundUserException;
import com.evladex.go.core.exception.PasswordNotMatchException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.service.CompanyConfigManager;
import com.evladex.go.core.service.FunctionMenuService;
import com.evladex.go.core.service.UserWebService;
import com.evladex.go.core.session.SessionContext;
import com.google.common.collect.Lists;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseUserController extends ApiController {
	/**
	 * Backs nearly every lookup, listing, password check, badge and guide call in this controller.
	 */
	@Autowired
	private UserWebService userWebService;

	/**
	 * Used only by getUser, to record lookups made by site admins.
	 */
	@Autowired
	private AuditManagerForAdmin auditManager;

	/**
	 * Together with sessionContext, turns the session user and its time zone into the
	 * SessionUserModel returned by getSession.
	 */
	@Autowired
	private SessionUserConverter sessionUserConverter;

	@Autowired
	private SessionContext sessionContext;

	/**
	 * Answers whether a company has the organization service switched on, for isUseOrgService.
	 */
	@Autowired
	private CompanyConfigManager companyConfigManager;

	/**
	 * Decides per user whether the organization function menu is reachable, for
	 * isAccessOrgnizationByUser.
	 */
	@Autowired
	private FunctionMenuService functionMenuService;

	/**
	 * Serves the same profile under a user path and a system path. UnauthorizedException is
	 * rethrown with the UNAUTHORIZED key, NotFoundUserException becomes NotFoundException, and any
	 * other failure becomes a BadRequestException carrying the INTERNAL_SERVER_ERROR key. The
	 * broad Exception clause has to stay last, since Java rejects a more specific catch that
	 * follows it.
	 */
	@RequestMapping(value = {"/user/profile/{userId}", "/system/user/profile/{userId}"}, method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<UserProfileModel> getProfile(@PathVariable("userId") Long id) {
		UserProfileModel userModel = null;
		try {
			userModel = userWebService.getProfile(id);
		} catch (UnauthorizedException e) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
		} catch (NotFoundUserException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.INTERNAL_SERVER_ERROR, e);
		}

		// The password field is cleared before the model is serialized, so it is not sent in the
		// response.
		userModel.setPassword(null);
		return buildResponse(userModel);
	}

	/**
	 * Builds the client-side view of the logged-in user from the session user plus the session's
	 * time zone; any conversion failure is reported as BAD_REQUEST.
	 */
	@RequestMapping(value = {"/user/session", "/system/user/session"}, method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<SessionUserModel> getSession(HttpServletRequest req) {
		SessionUserModel sessionUserModel = null;
		try {
			sessionUserModel = sessionUserConverter.convertSessionUserModel(getSessionUser(), sessionContext.getTimeZoneModel());
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(sessionUserModel);
	}

	/**
	 * Lists members for the user picker, answering both /user/sort/list and /community/members.
	 * With withMultiCompany set, the search goes through getOrgSortList and companyIds, scope and
	 * includeDeptIds[] are not passed on; otherwise it is limited to the given companies, narrowed
	 * by scope (default subdept) and the extra departments.
	 */
	@RequestMapping(value = {"/user/sort/list", "/community/members"}, method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<List<NodeSearchModel>> getSortList(@RequestParam(value = "page", defaultValue = "0") int page, @RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "nodeId", required = false) Long nodeId, @RequestParam(value = "nodeType", required = false) String nodeType,
			@RequestParam(value = "companyIds[]", required = false) List<Long> companyIds, @RequestParam(value = "withMultiCompany", required = false) boolean withMultiCompany, @RequestParam(value = "scope", defaultValue = "subdept") String scope,
			@RequestParam(value = "includeDeptIds[]", required = false) List<Long> otherDepts, @RequestParam(value = "keyword", required = false) String keyword, @RequestParam(value = "useApprReception", required = false, defaultValue = "false") boolean useApprReception) {
		// offset is the page size, not a row offset: page=2, offset=20 asks for rows 40 to 59 of
		// the zero-based result.
		PageRequest pageable = new PageRequest(page, offset);

		PageModel<NodeSearchModel> userPage = null;
		try {
			if (withMultiCompany) {
				userPage = userWebService.getOrgSortList(getSessionUserId(), nodeId, nodeType, useApprReception, keyword, pageable);
			} else {
				List<Long> companies = companyIds;
				// When CollectionUtil.isEmtpy holds for companyIds, the search falls back to the
				// caller's own company, e.g. a user of company 7 gets companies = [7].
				if (CollectionUtil.isEmtpy(companies)) {
					companies = Lists.newArrayList();
					companies.add(getSessionCompanyId());
				}
				userPage = userWebService.getSortList(getSessionUserId(), companies, nodeId, nodeType, useApprReception, scope, otherDepts, keyword, pageable);
			}
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userPage);
	}

	/**
	 * Organization-wide variant of the member list that always takes the multi-company path;
	 * unlike /user/sort/list, useApprReception defaults to true here.
	 */
	@RequestMapping(value = "/org/user/sort/list", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<List<NodeSearchModel>> getOrgSortList(
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "nodeId", required = false) Long nodeId,
			@RequestParam(value = "nodeType", required = false) String nodeType,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "useApprReception", required = false, defaultValue = "true") boolean useApprReception
	) {
		PageModel<NodeSearchModel> userPage = null;
		try {
			SessionUser sessionUser = getSessionUser();
			userPage = userWebService.getOrgSortList(sessionUser.getId(), nodeId, nodeType, useApprReception, keyword, new PageRequest(page, offset));
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userPage);
	}

	/**
	 * Overload of getSortList for free-text user search; page and offset go to searchUsers as
	 * plain numbers rather than a PageRequest, and the whole session user is passed rather than
	 * just its id.
	 */
	@RequestMapping(value = "/user/search", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<List<NodeSearchModel>> getSortList(
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset,
			@RequestParam(value = "keyword", required = false) String keyword) {
		PageModel<NodeSearchModel> userPage = null;
		try {
			userPage = userWebService.searchUsers(getSessionUser(), page, offset, keyword);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userPage);
	}

	/**
	 * Lists users filtered by domain code ids under an optional node and keyword, with any failure
	 * reported as BAD_REQUEST.
	 */
	@RequestMapping(value = "/organization/sort/list/domaincode", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<List<NodeSearchModel>> getSortListByDomainCodeIds(
			@RequestParam(value = "page", defaultValue = "0") int page
			, @RequestParam(value = "offset", defaultValue = "20") int offset
			, @RequestParam(value = "nodeId", required = false) Long nodeId
			, @RequestParam(value = "nodeType", required = false) String nodeType
			, @RequestParam(value = "keyword", required = false) String keyword
			, @RequestParam(value = "domainCodeIds[]", required = false) List<Long> domainCodeIds
	) {
		PageModel<NodeSearchModel> userPage = null;
		try {
			userPage = userWebService.getSortListByDomainCodeIds(getSessionUser(), page, offset, nodeId, nodeType, keyword, domainCodeIds);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userPage);
	}

	/**
	 * Combines three optional filters, user ids, department keys given as strings, and domain code
	 * ids, plus a keyword; the service takes them in the order userIds, depts, domainCodeIds, the
	 * reverse of the request parameters.
	 */
	@RequestMapping(value = "/organization/sort/list/complex", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<List<NodeSearchModel>> getSortListByComplex(
			@RequestParam(value = "page", defaultValue = "0") int page
			, @RequestParam(value = "offset", defaultValue = "20") int offset
			, @RequestParam(value = "keyword", required = false) String keyword
			, @RequestParam(value = "domainCodeIds[]", required = false) List<Long> domainCodeIds
			, @RequestParam(value = "depts[]", required = false) List<String> depts
			, @RequestParam(value = "userIds[]", required = false) List<Long> userIds
	) {
		PageModel<NodeSearchModel> userPage = null;
		try {
			userPage = userWebService.getFilteredListByDomainCodesIdsAndDeptIdsAndUserIds(getSessionUser(), page, offset, userIds, depts, domainCodeIds, keyword);
		} catch (Exception e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		return buildResponse(userPage);
	}

	/**
	 * Returns one user's detail with the password blanked. Only BadRequestException is rewrapped
	 * here; any other exception from the service propagates unchanged.
	 */
	@RequestMapping(value = "/user/{userId}", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<UserDetailModel> getUser(@PathVariable("userId") Long userId) {
		UserDetailModel userModel = null;

		SessionUser actor = getSessionUser();
		try {
			userModel = userWebService.get(getSessionUser(), userId);
			userModel.setPassword(null);
		} catch (BadRequestException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}

		// Site admins leave an audit record with the target's name and position; this runs after
		// the lookup, so a failed lookup is not audited.
		if (actor.isSiteAdmin()) {
			auditManager.auditGetUser(actor, userModel.getName(), userModel.getPosition());
		}

		return buildResponse(userModel);
	}

	/**
	 * Checks the given password against the caller's current one; a match returns a plain ok
	 * response and a mismatch becomes BadRequestException with PWD_NOT_MATCH.
	 */
	@RequestMapping(value = "/user/passwordcheck", method = RequestMethod.GET)
	public @ResponseBody
	Response passwordCheck(@RequestParam(value = "password", required = true) String password) {
		SessionUser session = getSessionUser();
		try {
			userWebService.checkCurrentPassword(password, session.getId());
		} catch (PasswordNotMatchException e) {
			throw new BadRequestException(ExceptionMessageKey.PWD_NOT_MATCH, e);
		}

		return buildOkResponse();
	}

	/**
	 * Reports whether the given user may use the organization function in the caller's company, as
	 * an ok or not-ok response rather than an error.
	 */
	@RequestMapping(value = "/organization/access/user/{userId}", method = RequestMethod.GET)
	public @ResponseBody
	Response isAccessOrgnizationByUser(@PathVariable("userId") Long userId) {
		boolean accessible = functionMenuService.isServiceAccess(getSessionCompanyId(), userId, FunctionMenu.NAME.ORG);
		return accessible ? buildOkResponse() : buildNOkResponse();
	}

	/**
	 * Reports through an ok or not-ok response whether the caller's company has the organization
	 * service enabled.
	 */
	@RequestMapping(value = "/organization/use/service", method = RequestMethod.GET)
	public @ResponseBody
	Response isUseOrgService() {
		boolean isUseOrgService = companyConfigManager.isServiceOn(getSessionCompanyId(), SiteServiceCompanyConfig.Org);
		return isUseOrgService ? buildOkResponse() : buildNOkResponse();
	}

	/**
	 * Returns today's badge data for the caller; any failure becomes a BadRequestException without
	 * a message key.
	 */
	@ResponseBody
	@RequestMapping(value = "/today/badge", method = RequestMethod.GET)
	public ResponseWrapper<TodayBadgeModel> getTodayBadge() {
		try {
			return buildResponse(userWebService.getTodayBadge(getSessionUserId()));
		} catch (Exception e) {
			throw new BadRequestException(e);
		}
	}

	/**
	 * Looks up a profile by employee number inside the caller's company only; no exception mapping
	 * is applied, so service errors propagate as thrown.
	 */
	@RequestMapping(value = "/user/profile/by/empno/{empno}", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<UserProfileModel> getAccountByEmpNo(@PathVariable("empno") String empNo) {
		UserProfileModel userProfileModel = userWebService.getProfileByEmpno(empNo, getSessionCompanyId());
		return buildResponse(userProfileModel);
	}

	/**
	 * Same lookup as by employee number, keyed by email id and limited to the caller's company.
	 */
	@RequestMapping(value = "/user/profile/by/emailid/{emailid}", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<UserProfileModel> getAccountByEmailId(@PathVariable("emailid") String emailId) {
		UserProfileModel userProfileModel = userWebService.getProfileByEmailId(emailId, getSessionCompanyId());
		return buildResponse(userProfileModel);
	}

	/**
	 * GET and PUT share this path: GET asks whether the guide named by key has been read for the
	 * client described by GoClientInfo, and PUT marks it as read.
	 */
	@RequestMapping(value = "/user/readed/guide/{key}", method = RequestMethod.GET)
	public @ResponseBody
	ResponseWrapper<Boolean> getReadGuideInfo(GoClientInfo goClientInfo, @PathVariable("key") String key) {
		return buildResponse(userWebService.isReadedGuide(goClientInfo, key));
	}

	/**
	 * Marks the guide as read and returns a plain ok, with no exception mapping.
	 */
	@RequestMapping(value = "/user/readed/guide/{key}", method = RequestMethod.PUT)
	public @ResponseBody
	Response putReadGuideInfo(GoClientInfo goClientInfo, @PathVariable("key") String key) {
		userWebService.readedGuide(goClientInfo, key);
		return buildOkResponse();
	}

}
