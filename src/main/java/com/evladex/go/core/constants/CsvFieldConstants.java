package com.evladex.go.core.constants;

/**
 * The header message keys of each CSV download, in column order; each row model gives its cells
 * in the same order.
 */
public final class CsvFieldConstants {

	/** Departments as listed: name, code, parent, mail, members, sub-departments, heads. */
	public static final String[] DEPARTMENTS_DOWNLOAD = { "csv.dept.name", "csv.dept.code", "csv.dept.parent", "csv.dept.email",
			"csv.dept.member.count", "csv.dept.child.count", "csv.dept.master" };

	/** The department structure, read back by the department CSV import. */
	public static final String[] DEPARTMENTS_EXPORT = { "csv.dept.name", "csv.dept.code", "csv.dept.parent.code", "csv.dept.email",
			"csv.dept.sort.order" };

	/** As DEPARTMENTS_EXPORT, with the abbreviation approval documents number by. */
	public static final String[] DEPARTMENTS_EXPORT_WITH_APPROVAL = { "csv.dept.name", "csv.dept.code", "csv.dept.parent.code",
			"csv.dept.email", "csv.dept.sort.order", "csv.dept.abbreviation" };

	/** Memberships of a company, read back by the member CSV import. */
	public static final String[] DEPARTMENT_MEMBER_EXPORT = { "csv.dept.code", "csv.dept.name", "csv.member.login.id", "csv.member.name",
			"csv.member.type", "csv.member.duty.code", "csv.member.representative" };

	/** Members of one department. */
	public static final String[] DEPARTMENT_MEMBER_DOWNLOAD = { "csv.member.name", "csv.member.email", "csv.member.employee.number",
			"csv.member.position", "csv.member.duty", "csv.member.type" };

	/** A department's report folders (admin): name, kind, reporters, state, made at. */
	public static final String[] ADMIN_REPORT_FILEDS = { "csv.report.folder.name", "csv.report.folder.type", "csv.report.folder.reporters",
			"csv.report.folder.status", "csv.report.folder.created" };

	/** The report folders of a deleted department, without the state. */
	public static final String[] ADMIN_DELETED_DEPT_REPORT_FILEDS = { "csv.report.folder.name", "csv.report.folder.type",
			"csv.report.folder.reporters", "csv.report.folder.created" };

	public static final String[] DELETE_DEPT_DOWNLOAD = { "csv.dept.name", "csv.dept.code", "csv.dept.parent", "csv.dept.email",
			"csv.dept.deleted.at" };

	public static final String[] DEPARTMENT_AMOUNTS_DOWNLOAD = { "csv.dept.amount.title", "csv.dept.amount.count" };

	public static final String[] DEPARTMENT_BOARD_STAT_DOWNLOAD = { "csv.dept.name", "csv.dept.code", "csv.dept.member.count",
			"csv.dept.child.count" };

	/** Positions, grades, duties or user groups. */
	public static final String[] DOMAIN_CODE_DOWNLOAD = { "csv.code.code", "csv.code.name", "csv.code.sort.order" };

	/** The admin's user list: name, login id, address, employee number, position, grade, departments, user groups, state, mail group, created. */
	public static final String[] USERS_DOWNLOAD = { "csv.user.name", "csv.user.login.id", "csv.user.email", "csv.user.employee.number",
			"csv.user.position", "csv.user.grade", "csv.user.departments", "csv.user.user.groups", "csv.user.status", "csv.user.mail.group",
			"csv.user.created.at" };

	public static final String[] DELETE_USER_DOWNLOAD = { "csv.user.name", "csv.user.login.id", "csv.user.email", "csv.user.employee.number",
			"csv.user.position", "csv.user.departments", "csv.user.deleted.by", "csv.user.deleted.at" };

	/** The user CSV import's lines (see UserCSVModel), also its form. */
	public static final String[] CSV_USER_FORM_DOWNLOAD = { "csv.user.login.id", "csv.user.name", "csv.user.password",
			"csv.user.employee.number", "csv.user.position.code", "csv.user.grade.code", "csv.user.dept.codes", "csv.user.user.group.codes",
			"csv.user.mobile.no", "csv.user.direct.tel" };

	/** All users in the import's columns, to be imported again. */
	public static final String[] USERS_DOWNLOAD_ALL = CSV_USER_FORM_DOWNLOAD;

	/** A department's boards: name, type, state, posts, made. */
	public static final String[] ADMIN_BOARD_FILEDS = { "csv.board.name", "csv.board.type", "csv.board.status", "csv.board.post.count",
			"csv.board.created.at" };

	/** The boards of a deleted department, with its name. */
	public static final String[] ADMIN_DELETED_DEPT_BOARD_FILEDS = { "csv.board.name", "csv.board.type", "csv.board.status", "csv.board.post.count",
			"csv.board.created.at", "csv.board.deleted.dept" };

	/** The company boards' statistics. */
	public static final String[] COMPANY_BOARD_STAT_DOWNLOAD = { "csv.board.name", "csv.board.type", "csv.board.status", "csv.board.post.count",
			"csv.board.comment.count", "csv.board.attach.count", "csv.board.attach.size", "csv.board.last.posted.at", "csv.board.created.at" };

	/** The admin's communities: name, master, members, state, made. */
	public static final String[] COMMUNITY_LIST_ALL_DOWNLOAD = { "csv.community.name", "csv.community.master", "csv.community.member.count",
			"csv.community.status", "csv.community.created.at" };

	/** The communities' statistics: name, master, members, boards, posts, made. */
	public static final String[] COMMUNITY_STAT_LIST_DOWNLOAD = { "csv.community.name", "csv.community.master", "csv.community.member.count",
			"csv.community.board.count", "csv.board.post.count", "csv.community.created.at" };

	/** A community's members: name, address, position, member type, joined. */
	public static final String[] COMMUNITY_MEMBER_DOWNLOAD = { "csv.member.name", "csv.member.email", "csv.member.position", "csv.member.type",
			"csv.community.member.joined.at" };

	/** The boards of all communities, or of one, as the company boards' statistics. */
	public static final String[] ALL_COMMUNITY_STAT_BOARDS_DOWNLOAD = COMPANY_BOARD_STAT_DOWNLOAD;

	public static final String[] COMMUNITY_STAT_BOARDS_DOWNLOAD = COMPANY_BOARD_STAT_DOWNLOAD;

	/** Users and the counts of their own contacts (ContactStatUserModel). */
	public static final String[] PERSONAL_CONTACT_COUNT_DOWNLOAD = { "csv.user.name", "csv.user.login.id", "csv.user.email", "csv.contact.count" };

	/** A department's contact groups and their contact counts (ContactGroupModel). */
	public static final String[] DEPT_CONTACT_COUNT_DOWNLOAD = { "csv.contact.group.name", "csv.contact.count" };

	/** The company's task folders (admin): name, department, issue types, tasks, size (MB), state, made. */
	public static final String[] TASK_FOLDER_FIELDS = { "csv.task.folder.name", "csv.dept.name", "csv.task.folder.types", "csv.task.folder.task.count",
			"csv.task.folder.size", "csv.task.folder.status", "csv.task.folder.created.at" };

	/** A department's task folders (admin): name, state, sharing, size (MB). */
	public static final String[] ADMIN_TASK_FILEDS = { "csv.task.folder.name", "csv.task.folder.status", "csv.task.folder.share", "csv.task.folder.size" };

	/** A deleted department's task folders (admin): name, size (MB), viewers. */
	public static final String[] ADMIN_DELETED_DEPT_TASK_FILEDS = { "csv.task.folder.name", "csv.task.folder.size", "csv.task.folder.viewers" };

	/** A folder's tasks: name, issue type, status, creator, assignees, due date, made. */
	public static final String[] TASK_FIELDS = { "csv.task.name", "csv.task.type", "csv.task.status", "csv.task.creator", "csv.task.assignees",
			"csv.task.due.date", "csv.task.created.at" };

	/** The company's holidays and anniversaries: date, name, kind, yearly. */
	public static final String[] ADMIN_CALENDAR_HOLIDAY_DOWNLOAD = { "csv.calendar.holiday.date", "csv.calendar.holiday.summary",
			"csv.calendar.holiday.type", "csv.calendar.holiday.yearly" };

	/** A department's approval folders: name, department, documents (DeptDocFolderModel). */
	public static final String[] DEPT_DOCFOLDER_DOWNLOAD = { "csv.appr.folder.name", "csv.dept.name", "csv.appr.folder.doc.count" };

	public static final String[] DAILY_APPR_STAT_DOWNLOAD = { "csv.appr.user.name", "csv.appr.draft.count", "csv.appr.complete.count",
			"csv.appr.return.count", "csv.appr.approval.count" };

	public static final String[] DEPT_APPR_STAT_DOWNLOAD = { "csv.dept.name", "csv.appr.draft.count", "csv.appr.inprogress.count",
			"csv.appr.complete.count", "csv.appr.return.count" };

	private CsvFieldConstants() {
	}
}
