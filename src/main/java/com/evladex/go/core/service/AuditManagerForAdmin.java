/*
 * Writes one AuditLog row per administrative read or change. Each public audit method picks an
 * action code and formats a short target text, then passes both to record. record stamps the
 * actor's company, id and name and the session's client IP. Three helpers build most targets:
 * search renders a page and a keyword pair, filters renders only the user-list filters that are
 * set, and withCount appends " +n" for further items. A null actor writes nothing.
 */
package com.evladex.go.core.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.board.domain.Board;
import com.evladex.go.board.domain.BoardTreeNode;
import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.core.domain.AuditLog;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.DomainCode;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.AuditLogRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Records what administrators read, for the audit trail of their company.
 */
@Service
@Transactional
public class AuditManagerForAdmin {

	/**
	 * Action codes are stored as plain strings. Several methods share one code and differ only in
	 * the target text they log.
	 */
	public static final String GET_USER = "GET_USER";
	public static final String GET_COMPANY = "GET_COMPANY";
	public static final String GET_ORG_DEPT = "GET_ORG_DEPT";
	public static final String ORG_SYNC = "ORG_SYNC";
	public static final String GET_NOTICE = "GET_NOTICE";
	public static final String GET_CONFIG = "GET_CONFIG";

	@Autowired
	private AuditLogRepository auditLogRepository;

	@Autowired
	private SessionContext sessionContext;

	/** An admin read a user's details. */
	public void auditGetUser(SessionUser actor, String userName, String position) {
		// A given position follows the name after a space, so "U" with "P" gives "U P". A null
		// position leaves the name alone.
		record(actor, GET_USER, position == null ? userName : userName + " " + position);
	}

	public void auditGetCompany(SessionUser actor) {
		// The target is the actor's own company name. record drops a null actor anyway, so the
		// null test only keeps this line from failing.
		record(actor, GET_COMPANY, actor == null ? null : actor.getCompanyName());
	}

	public void auditOrgSync(SessionUser actor) {
		// There is no target here; the action code alone says what happened.
		record(actor, ORG_SYNC, null);
	}

	public void auditGetOrgDept(SessionUser actor) {
		record(actor, GET_ORG_DEPT, null);
	}

	public void auditGetNotice(SessionUser actor, String title) {
		record(actor, GET_NOTICE, title);
	}

	/** An admin read a group of his company's settings. */
	public void auditGetConfig(SessionUser actor, ConfigField field) {
		// The enum constant's name() is logged, so renaming a ConfigField constant changes what
		// new rows say.
		record(actor, GET_CONFIG, field == null ? null : field.name());
	}

	// ---- departments, codes, settings and certificate users (admin side) ----

	public static final String GET_DEPARTMENTS = "GET_DEPARTMENTS";
	/**
	 * The codes below share one naming scheme: a verb followed by the object.
	 */
	public static final String GET_DEPARTMENT = "GET_DEPARTMENT";
	public static final String DOWNLOAD_DEPARTMENTS = "DOWNLOAD_DEPARTMENTS";
	public static final String ADD_DEPARTMENT = "ADD_DEPARTMENT";
	public static final String MODIFY_DEPARTMENT = "MODIFY_DEPARTMENT";
	public static final String DELETE_DEPARTMENT = "DELETE_DEPARTMENT";
	public static final String ADD_DEPARTMENT_CSV = "ADD_DEPARTMENT_CSV";
	public static final String GET_DELETED_DEPARTMENTS = "GET_DELETED_DEPARTMENTS";
	public static final String ADD_DEPT_MEMBER = "ADD_DEPT_MEMBER";
	public static final String MODIFY_DEPT_MEMBER = "MODIFY_DEPT_MEMBER";
	public static final String DELETE_DEPT_MEMBER = "DELETE_DEPT_MEMBER";
	public static final String DOWNLOAD_DEPT_MEMBERS = "DOWNLOAD_DEPT_MEMBERS";
	public static final String GET_DOMAIN_CODE = "GET_DOMAIN_CODE";
	public static final String DOWNLOAD_DOMAIN_CODES = "DOWNLOAD_DOMAIN_CODES";
	public static final String ADD_DOMAIN_CODE = "ADD_DOMAIN_CODE";
	public static final String MODIFY_DOMAIN_CODE = "MODIFY_DOMAIN_CODE";
	public static final String DELETE_DOMAIN_CODE = "DELETE_DOMAIN_CODE";
	public static final String SAVE_CONFIG = "SAVE_CONFIG";
	public static final String GET_USER_CERTS = "GET_USER_CERTS";
	public static final String MODIFY_USER = "MODIFY_USER";

	/** An admin listed his company's departments (a page, maybe searched). */
	public void auditGetDepartments(SessionUser actor, int page, String keyword, String searchType) {
		// Example: page 2, keyword "sales" and a null type give "page 2 name=sales". A null
		// keyword gives just "page 2".
		record(actor, GET_DEPARTMENTS, search(page, keyword, searchType));
	}

	public void auditGetChildrenDepartments(SessionUser actor, int page, String keyword, String searchType) {
		// This uses the same code as the plain list, and the "children " prefix tells them apart,
		// e.g. "children page 1 name=hr".
		record(actor, GET_DEPARTMENTS, "children " + search(page, keyword, searchType));
	}

	public void auditGetDeptBoardStat(SessionUser actor, int page, String keyword, String searchType) {
		// Same code again, prefixed "board stats ", e.g. "board stats page 0".
		record(actor, GET_DEPARTMENTS, "board stats " + search(page, keyword, searchType));
	}

	public void auditGetDepartment(SessionUser actor, String deptName) {
		record(actor, GET_DEPARTMENT, deptName);
	}

	public void auditGetDeleteDept(SessionUser actor, int page) {
		// The target is only the page, e.g. "page 3".
		record(actor, GET_DELETED_DEPARTMENTS, "page " + page);
	}

	public void auditDownloadDepartments(SessionUser actor, String keyword, String searchType) {
		// Downloads pass a null page, so search starts straight with the keyword, e.g.
		// "name=sales". With no keyword the target is "".
		record(actor, DOWNLOAD_DEPARTMENTS, search(null, keyword, searchType));
	}

	public void auditDownloadChildrenDepartments(SessionUser actor, String keyword, String searchType) {
		// With no keyword the target is "children " followed by an empty search, i.e. a trailing
		// space.
		record(actor, DOWNLOAD_DEPARTMENTS, "children " + search(null, keyword, searchType));
	}

	public void auditDownloadDeptBoard(SessionUser actor, String keyword, String searchType) {
		record(actor, DOWNLOAD_DEPARTMENTS, "board stats " + search(null, keyword, searchType));
	}

	public void auditDownloadDeleteDept(SessionUser actor) {
		// DOWNLOAD_DEPARTMENTS covers several downloads; the fixed words "deleted", "csv job" and
		// "amounts" separate them.
		record(actor, DOWNLOAD_DEPARTMENTS, "deleted");
	}

	/** An admin read the state of the department CSV import. */
	public void auditDownloadDepartmentsCSV(SessionUser actor) {
		record(actor, DOWNLOAD_DEPARTMENTS, "csv job");
	}

	public void auditDownloadDeptAmount(SessionUser actor, String deptName) {
		// String concatenation prints a null deptName as "null", giving "amounts null".
		record(actor, DOWNLOAD_DEPARTMENTS, "amounts " + deptName);
	}

	public void auditAddDepartment(SessionUser actor, String deptName) {
		record(actor, ADD_DEPARTMENT, deptName);
	}

	public void auditAddDepartmentByCSV(SessionUser actor) {
		// Department and member imports share ADD_DEPARTMENT_CSV; the target "departments" or
		// "members" separates them.
		record(actor, ADD_DEPARTMENT_CSV, "departments");
	}

	public void auditModifyDepartment(SessionUser actor, String deptName) {
		record(actor, MODIFY_DEPARTMENT, deptName);
	}

	public void auditDeleteDepartment(SessionUser actor, String deptName) {
		record(actor, DELETE_DEPARTMENT, deptName);
	}

	public void auditAddDeptMember(SessionUser actor, String userName) {
		record(actor, ADD_DEPT_MEMBER, userName);
	}

	public void auditAddDeptMemberByCSV(SessionUser actor) {
		record(actor, ADD_DEPARTMENT_CSV, "members");
	}

	/** An admin removed a member, and count more with him. */
	public void auditDeleteDeptMember(SessionUser actor, String userName, int count) {
		// withCount: "U" with count 2 gives "U +2", while count 0 or less gives "U".
		record(actor, DELETE_DEPT_MEMBER, withCount(userName, count));
	}

	public void auditModifyDeptMember(SessionUser actor) {
		// Reordering logs no names, only the word "order".
		record(actor, MODIFY_DEPT_MEMBER, "order");
	}

	public void auditModifyDeptMemberDuty(SessionUser actor, String userName) {
		// MODIFY_DEPT_MEMBER targets start with "duty", "type" or "move" before the user's name.
		record(actor, MODIFY_DEPT_MEMBER, "duty " + userName);
	}

	public void auditModifyDeptMemberType(SessionUser actor, String userName) {
		record(actor, MODIFY_DEPT_MEMBER, "type " + userName);
	}

	public void auditUpdateDeptMember(SessionUser actor, String userName) {
		record(actor, MODIFY_DEPT_MEMBER, "move " + userName);
	}

	public void auditDownloadDeptMember(SessionUser actor, String deptName) {
		record(actor, DOWNLOAD_DEPT_MEMBERS, deptName);
	}

	/** An admin downloaded the failed rows of a department CSV import. */
	public void auditDownloadDeptMemberCSV(SessionUser actor) {
		record(actor, DOWNLOAD_DEPT_MEMBERS, "csv failures");
	}

	public void auditGetDomainCode(SessionUser actor, DomainCode code) {
		// describe gives "<code type value> <code name>", or null for a null code.
		record(actor, GET_DOMAIN_CODE, describe(code));
	}

	public void auditGetDomainCodes(SessionUser actor, DomainCode.CodeType type) {
		// Only the type's value is logged, and a null type logs no target.
		record(actor, GET_DOMAIN_CODE, type == null ? null : type.getValue());
	}

	public void auditDownloadDomainCodes(SessionUser actor, DomainCode.CodeType type) {
		record(actor, DOWNLOAD_DOMAIN_CODES, type == null ? null : type.getValue());
	}

	public void auditAddDomainCode(SessionUser actor, DomainCode code) {
		record(actor, ADD_DOMAIN_CODE, describe(code));
	}

	/** An admin added codes: the first one, and count more with it. */
	public void auditAddDomainCodes(SessionUser actor, DomainCode code, int count) {
		// With count 0 the describe text stands alone. A null code with count 3 gives "null +3",
		// because withCount concatenates.
		record(actor, ADD_DOMAIN_CODE, withCount(describe(code), count));
	}

	public void auditModifyDomainCode(SessionUser actor, DomainCode code) {
		record(actor, MODIFY_DOMAIN_CODE, describe(code));
	}

	/** An admin reordered the codes of a type. */
	public void auditUpdateDomainCode(SessionUser actor, DomainCode.CodeType type) {
		// The conditional covers the whole concatenation: a null type logs null, otherwise
		// "<value> order".
		record(actor, MODIFY_DOMAIN_CODE, type == null ? null : type.getValue() + " order");
	}

	public void auditDeleteDomainCode(SessionUser actor, DomainCode code, int count) {
		// This uses the same first-item-plus-count form as the add of several codes.
		record(actor, DELETE_DOMAIN_CODE, withCount(describe(code), count));
	}

	/** An admin changed a group of his company's settings. */
	public void auditSaveConfig(SessionUser actor, ConfigField field) {
		// The enum name is logged under SAVE_CONFIG, the same way auditGetConfig logs under
		// GET_CONFIG.
		record(actor, SAVE_CONFIG, field == null ? null : field.name());
	}

	public void auditGetUserCertInfos(SessionUser actor, int page, String type) {
		// Type "T" and page 1 give "T page 1". A null type prints "null page 1".
		record(actor, GET_USER_CERTS, type + " page " + page);
	}

	/** An admin changed a user (and count more users with him). */
	public void auditModifyUser(SessionUser actor, String userName, String position, int count) {
		// Name and position join first, then the count follows: "U P +4".
		record(actor, MODIFY_USER, withCount(position == null ? userName : userName + " " + position, count));
	}

	// ---- sign-in, menus, notices and mobile devices (admin side) ----

	public static final String LOGIN = "LOGIN";
	public static final String LOGOUT = "LOGOUT";
	public static final String GET_MENU = "GET_MENU";
	public static final String ADD_MENU = "ADD_MENU";
	public static final String MODIFY_MENU = "MODIFY_MENU";
	public static final String DELETE_MENU = "DELETE_MENU";
	public static final String GET_NOTICES = "GET_NOTICES";
	public static final String ADD_NOTICE = "ADD_NOTICE";
	public static final String MODIFY_NOTICE = "MODIFY_NOTICE";
	public static final String DELETE_NOTICE = "DELETE_NOTICE";
	public static final String GET_MOBILE_DEVICE = "GET_MOBILE_DEVICE";
	public static final String MODIFY_MOBILE_DEVICE = "MODIFY_MOBILE_DEVICE";
	public static final String DELETE_MOBILE_DEVICE = "DELETE_MOBILE_DEVICE";

	public void auditLogin(SessionUser actor, String clientIp) {
		// The target holds the IP passed in, while record separately stores the session's client
		// IP, so the row can carry two addresses.
		record(actor, LOGIN, "login " + clientIp);
	}

	public void auditLogout(SessionUser actor, String clientIp) {
		// Built the same way as the login target, with "logout " as the prefix.
		record(actor, LOGOUT, "logout " + clientIp);
	}

	public void auditGetMenuConfig(SessionUser actor, String name) {
		record(actor, GET_MENU, name);
	}

	public void auditAddMenu(SessionUser actor, String name) {
		record(actor, ADD_MENU, name);
	}

	public void auditModifyMenu(SessionUser actor, String name) {
		record(actor, MODIFY_MENU, name);
	}

	/** An admin reordered the menus. */
	public void auditUpdateMenu(SessionUser actor) {
		// There is no target, so the new order is not described.
		record(actor, MODIFY_MENU, null);
	}

	public void auditDeleteMenu(SessionUser actor, String firstName, int moreCount) {
		// The first menu's name with moreCount as the " +n" suffix.
		record(actor, DELETE_MENU, withCount(firstName, moreCount));
	}

	public void auditGetNotices(SessionUser actor, int page, String state, String column, String keyword) {
		// Every part is printed even when null: page 1, state null, column "title" and keyword "x"
		// give "page=1 state=null title=x".
		record(actor, GET_NOTICES, "page=" + page + " state=" + state + " " + column + "=" + keyword);
	}

	public void auditAddNotice(SessionUser actor, String title) {
		record(actor, ADD_NOTICE, title);
	}

	public void auditUpdateNotice(SessionUser actor, String title) {
		record(actor, MODIFY_NOTICE, title);
	}

	public void auditDeleteNotice(SessionUser actor, String firstTitle, int moreCount) {
		record(actor, DELETE_NOTICE, withCount(firstTitle, moreCount));
	}

	/** An admin read his company's user access log (a page, with the query). */
	public void auditGetUserAccessLog(SessionUser actor, int page, com.evladex.go.core.domain.model.UserAccessLogQueryInfo query) {
		// This method uses its own literal action code and the query's toString, so the detail
		// logged depends on UserAccessLogQueryInfo.
		record(actor, "GET_USER_ACCESS_LOG", "page=" + page + " " + query);
	}

	public void auditGetMobileDevice(SessionUser actor, String searchType, String keyword) {
		// There is no page here: searchType "model" with keyword "x" gives "model=x", and a null
		// keyword gives "".
		record(actor, GET_MOBILE_DEVICE, search(null, keyword, searchType));
	}

	public void auditModifyMobileDevice(SessionUser actor, String firstName, int count) {
		// MODIFY and DELETE of devices both log the first device's name plus the count.
		record(actor, MODIFY_MOBILE_DEVICE, withCount(firstName, count));
	}

	public void auditDeleteMobileDevice(SessionUser actor, String firstName, int count) {
		record(actor, DELETE_MOBILE_DEVICE, withCount(firstName, count));
	}

	// ---- users (admin side) ----

	public static final String GET_USERS = "GET_USERS";
	public static final String DOWNLOAD_USERS = "DOWNLOAD_USERS";
	public static final String ADD_USER = "ADD_USER";
	public static final String DELETE_USER = "DELETE_USER";
	public static final String GET_DELETED_USERS = "GET_DELETED_USERS";
	public static final String DOWNLOAD_DELETED_USERS = "DOWNLOAD_DELETED_USERS";
	public static final String ADD_USER_CSV = "ADD_USER_CSV";
	public static final String DOWNLOAD_USER_CSV = "DOWNLOAD_USER_CSV";

	/** An admin listed his company's users (a page, maybe filtered and searched). */
	public void auditGetUsers(SessionUser actor, int page, Long positionFilter, Long gradeFilter, Long userGroupFilter, String statusFilter,
			String mailGroupFilter, String searchType, String keyword) {
		// filters adds " name=value" for each filter that is set. Page 2 with grade 7 and keyword
		// "x" under type "email" gives "page 2 grade=7 email=x". With nothing set the target is
		// just "page 2".
		record(actor, GET_USERS, "page " + page + filters(positionFilter, gradeFilter, userGroupFilter, statusFilter, mailGroupFilter, searchType, keyword));
	}

	public void auditDownloadUsers(SessionUser actor, Long positionFilter, Long gradeFilter, Long userGroupFilter, String statusFilter,
			String mailGroupFilter, String searchType, String keyword) {
		// The "list" prefix separates this from the download of all users, which logs "all". The
		// outer parentheses change nothing.
		record(actor, DOWNLOAD_USERS, ("list" + filters(positionFilter, gradeFilter, userGroupFilter, statusFilter, mailGroupFilter, searchType, keyword)));
	}

	/** An admin downloaded all his company's users. */
	public void auditDownloadUsers(SessionUser actor) {
		record(actor, DOWNLOAD_USERS, "all");
	}

	public void auditSaveUser(SessionUser actor, String userName, String position) {
		// Saving a user is logged as ADD_USER with the same "name position" text used elsewhere.
		record(actor, ADD_USER, position == null ? userName : userName + " " + position);
	}

	/** An admin deleted a user, and count more with him. */
	public void auditDeleteUser(SessionUser actor, String userName, String position, int count) {
		record(actor, DELETE_USER, withCount(position == null ? userName : userName + " " + position, count));
	}

	/** An admin set the status (statusId) of a user (target), and of count more. */
	public void auditUpdateStatus(SessionUser actor, Long statusId, String target, int count) {
		// The count comes before the new value: "U +2 status=5".
		record(actor, MODIFY_USER, withCount(target, count) + " status=" + statusId);
	}

	public void auditUpdatePosition(SessionUser actor, Long codeId, String target, int count) {
		// Position, duty, grade and user-group changes all log under MODIFY_USER and differ only
		// in the label before the code id.
		record(actor, MODIFY_USER, withCount(target, count) + " position=" + codeId);
	}

	public void auditUpdateDuty(SessionUser actor, Long codeId, String target, int count) {
		record(actor, MODIFY_USER, withCount(target, count) + " duty=" + codeId);
	}

	public void auditUpdateGrade(SessionUser actor, Long codeId, String target, int count) {
		record(actor, MODIFY_USER, withCount(target, count) + " grade=" + codeId);
	}

	public void auditUpdateUserGroup(SessionUser actor, Long codeId, String target, int count) {
		record(actor, MODIFY_USER, withCount(target, count) + " usergroup=" + codeId);
	}

	public void auditUpdateMailGroup(SessionUser actor, Long userId, String target, int count) {
		// This id is a user's, not a code's: "U mailgroup of 12".
		record(actor, MODIFY_USER, withCount(target, count) + " mailgroup of " + userId);
	}

	public void auditGetDeleteUser(SessionUser actor, int page, String searchType, String keyword) {
		// The list and the download of deleted users use the two search forms, with and without a
		// page.
		record(actor, GET_DELETED_USERS, search(page, keyword, searchType));
	}

	public void auditDownloadDeleteUser(SessionUser actor, String searchType, String keyword) {
		record(actor, DOWNLOAD_DELETED_USERS, search(null, keyword, searchType));
	}

	public void auditDownloadCsvForm(SessionUser actor) {
		// The form download, the full result and the failures share DOWNLOAD_USER_CSV; only the
		// target word differs.
		record(actor, DOWNLOAD_USER_CSV, "form");
	}

	/** An admin started a user CSV import. */
	public void auditSaveUserByCSV(SessionUser actor) {
		record(actor, ADD_USER_CSV, "users");
	}

	/** An admin downloaded the result of the user CSV import: every line (total) or the failed ones. */
	public void auditDownloadUserCSVResult(SessionUser actor, boolean total) {
		// true logs "result" and false logs "failures".
		record(actor, DOWNLOAD_USER_CSV, total ? "result" : "failures");
	}

	// ---- address books (admin side) ----

	public static final String GET_COMPANY_CONTACT_GROUPS = "GET_COMPANY_CONTACT_GROUPS";
	public static final String GET_COMPANY_CONTACT = "GET_COMPANY_CONTACT";
	public static final String MODIFY_COMPANY_CONTACT = "MODIFY_COMPANY_CONTACT";
	public static final String DELETE_COMPANY_CONTACT = "DELETE_COMPANY_CONTACT";
	public static final String GET_CONTACT_STAT = "GET_CONTACT_STAT";
	public static final String DOWNLOAD_CONTACT_STAT = "DOWNLOAD_CONTACT_STAT";

	public void auditGetCompanyContactGroups(SessionUser actor) {
		// No target is recorded, not even a group name.
		record(actor, GET_COMPANY_CONTACT_GROUPS, null);
	}

	public void auditGetCompanyContact(SessionUser actor, String groupName) {
		// The group's name is the whole target for both the read and the change.
		record(actor, GET_COMPANY_CONTACT, groupName);
	}

	public void auditModifyCompanyContact(SessionUser actor, String groupName) {
		record(actor, MODIFY_COMPANY_CONTACT, groupName);
	}

	public void auditDeleteCompanyContact(SessionUser actor) {
		// No target is recorded, so which contacts went is not kept.
		record(actor, DELETE_COMPANY_CONTACT, null);
	}

	/** An admin read the users' own contact counts. */
	public void auditGetUsersByCompanyAsStat(SessionUser actor, int page, String searchType, String keyword) {
		// The paged read and the download below log under separate codes.
		record(actor, GET_CONTACT_STAT, search(page, keyword, searchType));
	}

	public void auditDownloadUsersByCompanyAsStat(SessionUser actor, String searchType, String keyword) {
		record(actor, DOWNLOAD_CONTACT_STAT, search(null, keyword, searchType));
	}

	// ---- calendar holidays (admin side) ----

	public static final String GET_CALENDAR_HOLIDAYS = "GET_CALENDAR_HOLIDAYS";
	public static final String DOWNLOAD_CALENDAR_HOLIDAYS = "DOWNLOAD_CALENDAR_HOLIDAYS";
	public static final String ADD_CALENDAR_HOLIDAY = "ADD_CALENDAR_HOLIDAY";
	public static final String DELETE_CALENDAR_HOLIDAY = "DELETE_CALENDAR_HOLIDAY";

	public void auditGetCalendarHolidayList(SessionUser actor) {
		// Holiday list reads and downloads carry no target.
		record(actor, GET_CALENDAR_HOLIDAYS, null);
	}

	public void auditDownloadCalendarHolidayList(SessionUser actor) {
		record(actor, DOWNLOAD_CALENDAR_HOLIDAYS, null);
	}

	public void auditAddCalendarHoliday(SessionUser actor, String summary) {
		record(actor, ADD_CALENDAR_HOLIDAY, summary);
	}

	/** An admin deleted holidays: the first one's name and how many more. */
	public void auditDeletCalendarHoliday(SessionUser actor, String summary, int count) {
		// The first holiday's summary, then " +n" when count is positive.
		record(actor, DELETE_CALENDAR_HOLIDAY, withCount(summary, count));
	}

	/**
	 * Builds the filter part of a user-list target. Each piece starts with a space so it can
	 * follow "page n" or "list" directly.
	 */
	private static String filters(Long positionFilter, Long gradeFilter, Long userGroupFilter, String statusFilter, String mailGroupFilter,
			String searchType, String keyword) {
		StringBuilder target = new StringBuilder();
		appendFilter(target, "position", positionFilter);
		appendFilter(target, "grade", gradeFilter);
		appendFilter(target, "usergroup", userGroupFilter);
		appendFilter(target, "status", statusFilter);
		appendFilter(target, "mailgroup", mailGroupFilter);
		// The keyword is skipped when null or empty, unlike the other filters, which only skip
		// null; an empty statusFilter still prints " status=".
		if (keyword != null && !keyword.isEmpty()) {
			// A null searchType labels the keyword "keyword", where search uses "name" instead.
			appendFilter(target, searchType == null ? "keyword" : searchType, keyword);
		}
		return target.toString();
	}

	// ---- boards (both sides: a site admin's changes and reads) ----

	public static final String ADD_BOARD = "ADD_BOARD";
	public static final String MODIFY_BOARD = "MODIFY_BOARD";
	public static final String DELETE_BOARD = "DELETE_BOARD";
	public static final String GET_BOARD = "GET_BOARD";
	public static final String GET_BOARDS = "GET_BOARDS";
	public static final String DOWNLOAD_BOARDS = "DOWNLOAD_BOARDS";

	/** A board, folder or separator (the node type) named so was added. */
	public void auditAddBoard(SessionUser actor, BoardTreeNode.NodeType type, String name) {
		// The node type prints through its toString, followed by the name: "<node type> <name>".
		record(actor, ADD_BOARD, type + " " + name);
	}

	public void auditModifyBoard(SessionUser actor, BoardTreeNode.NodeType type, String name) {
		record(actor, MODIFY_BOARD, type + " " + name);
	}

	/** The board tree was rearranged. */
	public void auditUpdateBoard(SessionUser actor, BoardTreeNode.NodeType type) {
		// Only the node type and "moved" are logged; which nodes moved is not recorded.
		record(actor, MODIFY_BOARD, type + " moved");
	}

	public void auditDeleteBoard(SessionUser actor, BoardTreeNode.NodeType type, String name) {
		record(actor, DELETE_BOARD, type + " " + name);
	}

	public void auditGetBoard(SessionUser actor, String name) {
		record(actor, GET_BOARD, name);
	}

	public void auditGetCompanyBoards(SessionUser actor, int page, String status) {
		// A negative page drops the page part: status "S" with page -1 gives "company S", and page
		// 0 gives "company S page 0".
		record(actor, GET_BOARDS, "company " + status + (page < 0 ? "" : " page " + page));
	}

	public void auditGetCompanyBoardStat(SessionUser actor, int page, String searchType, String keyword, Board.Type type) {
		// A null board type prints "all": page 1 with no keyword gives "stats all page 1".
		record(actor, GET_BOARDS, "stats " + (type == null ? "all" : type) + " " + search(page, keyword, searchType));
	}

	public void auditDownloadCompanyBoardStat(SessionUser actor, String searchType, String keyword, Board.Type type) {
		// This is the download form of the line above; with no keyword it ends in a trailing space
		// after the type.
		record(actor, DOWNLOAD_BOARDS, "stats " + (type == null ? "all" : type) + " " + search(null, keyword, searchType));
	}

	/**
	 * The community codes below are shared by opening, stopping, deleting and member changes, told
	 * apart by the target.
	 */
	public static final String GET_COMMUNITY = "GET_COMMUNITY";
	public static final String GET_COMMUNITIES = "GET_COMMUNITIES";
	public static final String MODIFY_COMMUNITY = "MODIFY_COMMUNITY";
	public static final String DELETE_COMMUNITY = "DELETE_COMMUNITY";
	public static final String DOWNLOAD_COMMUNITIES = "DOWNLOAD_COMMUNITIES";

	public void auditGetWaitCommunities(SessionUser actor) {
		// Only the fixed word "waiting" is logged.
		record(actor, GET_COMMUNITIES, "waiting");
	}

	/** Communities were opened: the first one's name and how many more. */
	public void auditUpdateToOnlineCommunity(SessionUser actor, String name, int count) {
		// The state word comes before the name and the count after: "online C +2".
		record(actor, MODIFY_COMMUNITY, withCount("online " + name, count));
	}

	public void auditUpdateToStopCommunity(SessionUser actor, String name, int count) {
		// Same form with "stop", e.g. "stop C +1".
		record(actor, MODIFY_COMMUNITY, withCount("stop " + name, count));
	}

	public void auditDeleteCommunity(SessionUser actor, String name, int count) {
		record(actor, DELETE_COMMUNITY, withCount(name, count));
	}

	public void auditGetCommunities(SessionUser actor, int page, String searchType, String keyword, String status) {
		// A null status prints "all", then a space and the search text.
		record(actor, GET_COMMUNITIES, (status == null ? "all" : status) + " " + search(page, keyword, searchType));
	}

	public void auditDownloadCommunities(SessionUser actor, String searchType, String keyword) {
		// The "all " prefix is fixed, since no status is passed here.
		record(actor, DOWNLOAD_COMMUNITIES, "all " + search(null, keyword, searchType));
	}

	public void auditGetCommunityBoardStat(SessionUser actor, int page, String searchType, String keyword, Board.Type type) {
		// The board statistics of communities log under GET_COMMUNITIES, while the cross-community
		// list further on logs under GET_BOARDS.
		record(actor, GET_COMMUNITIES, "stats " + (type == null ? "all" : type) + " " + search(page, keyword, searchType));
	}

	public void auditDownloadCommunityBoardStat(SessionUser actor, String searchType, String keyword) {
		record(actor, DOWNLOAD_COMMUNITIES, "stats " + search(null, keyword, searchType));
	}

	public void auditDownloadCommunityMember(SessionUser actor) {
		record(actor, DOWNLOAD_COMMUNITIES, "members");
	}

	public void auditModifyCommunityMember(SessionUser actor, String userName, CommunityMember.Type type) {
		// The member type prints through its toString, e.g. "member U <type>".
		record(actor, MODIFY_COMMUNITY, "member " + userName + " " + type);
	}

	public void auditGetCommunity(SessionUser actor, String name) {
		record(actor, GET_COMMUNITY, name);
	}

	/** The boards of all communities were listed (of the board type, else all). */
	public void auditGetCommunitiesStat(SessionUser actor, int page, String searchType, String keyword, Board.Type type) {
		// These are logged under the board codes, with a "communities" prefix to separate them
		// from company board stats.
		record(actor, GET_BOARDS, "communities " + (type == null ? "all" : type) + " " + search(page, keyword, searchType));
	}

	public void auditDownloadCommunitiesStat(SessionUser actor, String searchType, String keyword, Board.Type type) {
		record(actor, DOWNLOAD_BOARDS, "communities " + (type == null ? "all" : type) + " " + search(null, keyword, searchType));
	}

	public void auditDownloadCommunityBoard(SessionUser actor, String communityName) {
		// The target is "community " followed by the name.
		record(actor, DOWNLOAD_BOARDS, "community " + communityName);
	}

	/**
	 * All three approval downloads share one code, told apart by their leading words.
	 */
	public static final String DOWNLOAD_APPROVAL = "DOWNLOAD_APPROVAL";

	/** The approval document list was downloaded as CSV. */
	public void auditDownloadApprovalDocList(SessionUser actor, String keyword, String searchType) {
		// Keyword "x" with a null type gives "documents name=x". A null keyword leaves "documents
		// " with a trailing space.
		record(actor, DOWNLOAD_APPROVAL, "documents " + search(null, keyword, searchType));
	}

	public void auditDownloadDailyApproval(SessionUser actor, String keyword, String searchType) {
		record(actor, DOWNLOAD_APPROVAL, "daily statistics " + search(null, keyword, searchType));
	}

	public void auditDownloadDeptApproval(SessionUser actor, String keyword, String searchType) {
		record(actor, DOWNLOAD_APPROVAL, "department statistics " + search(null, keyword, searchType));
	}

	private static void appendFilter(StringBuilder target, String name, Object value) {
		// Null values add nothing; any other value, even an empty string, adds " name=value".
		if (value != null) {
			target.append(' ').append(name).append('=').append(value);
		}
	}

	// ---- company report forms (admin side) and surveys ----

	public static final String GET_REPORT_FORMS = "GET_REPORT_FORMS";
	/**
	 * Report form and survey codes follow the same scheme: single items log a name, and batches
	 * log the first name plus a count.
	 */
	public static final String GET_REPORT_FORM = "GET_REPORT_FORM";
	public static final String ADD_REPORT_FORM = "ADD_REPORT_FORM";
	public static final String COPY_REPORT_FORM = "COPY_REPORT_FORM";
	public static final String MODIFY_REPORT_FORM = "MODIFY_REPORT_FORM";
	public static final String DELETE_REPORT_FORM = "DELETE_REPORT_FORM";
	public static final String UPDATE_SURVEY_STATUS = "UPDATE_SURVEY_STATUS";
	public static final String DELETE_SURVEY = "DELETE_SURVEY";

	public void auditGetCompanyReportFormList(SessionUser actor, int page, String searchType, String keyword) {
		// Paged search of report forms, e.g. "page 1 name=x".
		record(actor, GET_REPORT_FORMS, search(page, keyword, searchType));
	}

	public void auditGetCompanyReportForm(SessionUser actor, String formName) {
		record(actor, GET_REPORT_FORM, formName);
	}

	public void auditAddCompanyReportForm(SessionUser actor, String formName) {
		record(actor, ADD_REPORT_FORM, formName);
	}

	/** Copies of formName and of count other forms were made. */
	public void auditAddCopyCompanyReportForm(SessionUser actor, String formName, int count) {
		// withCount(formName, count): "F" with count 2 gives "F +2".
		record(actor, COPY_REPORT_FORM, withCount(formName, count));
	}

	public void auditModifyCompanyReportForm(SessionUser actor, String formName) {
		record(actor, MODIFY_REPORT_FORM, formName);
	}

	public void auditDeleteCompanyReportForm(SessionUser actor, String formName, int count) {
		record(actor, DELETE_REPORT_FORM, withCount(formName, count));
	}

	public void auditUpdateSurveyStatus(SessionUser actor, String title, int count) {
		// The first survey's title plus " +n"; the new status itself is not logged.
		record(actor, UPDATE_SURVEY_STATUS, withCount(title, count));
	}

	public void auditDeleteSurvey(SessionUser actor, String title, int count) {
		record(actor, DELETE_SURVEY, withCount(title, count));
	}

	/**
	 * Downloads pass a null page to drop the page part. A null keyword drops the pair.
	 */
	private static String search(Integer page, String keyword, String searchType) {
		StringBuilder target = new StringBuilder();
		if (page != null) {
			target.append("page ").append(page);
		}
		if (keyword != null) {
			// The separating space appears only after a page: page 2 with "x" gives "page 2
			// name=x", a null page with "x" gives "name=x", and an empty keyword still writes
			// "name=".
			target.append(target.length() == 0 ? "" : " ").append(searchType == null ? "name" : searchType).append('=').append(keyword);
		}
		return target.toString();
	}

	private static String withCount(String target, int count) {
		// Only a positive count adds the suffix; 0 or a negative count leaves the target as given.
		return count > 0 ? target + " +" + count : target;
	}

	private static String describe(DomainCode code) {
		// The type's value and the code's name are joined by one space.
		return code == null ? null : code.getCodeType().getValue() + " " + code.getName();
	}

	private void record(SessionUser actor, String action, String target) {
		// A null actor writes nothing and raises nothing, so callers can pass the session user
		// without checking it.
		if (actor == null) {
			return;
		}
		AuditLog log = new AuditLog();
		// Company, id and name are taken from the actor at call time and stored as values in the
		// row.
		log.setCompanyId(actor.getCompanyId());
		log.setUserId(actor.getId());
		log.setUserName(actor.getName());
		log.setAction(action);
		log.setTarget(target);
		// The IP comes from the session context, not from any argument.
		log.setClientIp(sessionContext.getClientIp());
		// Each call saves one row. Inside a caller's transaction the row commits or rolls back
		// with it.
		auditLogRepository.save(log);
	}
}
