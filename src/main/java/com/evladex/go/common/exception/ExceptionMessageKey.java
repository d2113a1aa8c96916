/*
 * Each constant pairs a client-facing name with a bundle message key; BaseException(key, args)
 * wraps the constant in an ExceptionMessage and also uses its name as getMessage(). The constants
 * are grouped by the message-key prefix: common, core, menu, ehr, report, chat, board, community,
 * contact, calendar and mail. A name and its key need not follow the same pattern; for example,
 * NOT_FOUND_DEPARTMENT has the name "not.found.department" but the key "core.dept.not.found".
 * Renaming a name changes what clients receive, and changing a key needs a matching bundle entry.
 */
package com.evladex.go.common.exception;

/**
 * Keys of the error messages sent to clients. The name goes to the response's "name" field and
 * the message key is resolved through the messages bundle.
 */
public enum ExceptionMessageKey {

	/**
	 * These general constants mirror common HTTP failures; most of their keys use the common
	 * prefix.
	 */
	BAD_REQUEST("bad.request", "common.bad.request"),
	UNAUTHENTICATED("unauthenticated", "common.unauthenticated"),
	UNAUTHORIZED("unauthorized", "common.unauthorized"),
	NOT_FOUND("not.found", "common.not.found"),
	REQUEST_TIMEOUT("request.timeout", "common.request.timeout"),
	LOCKED("locked", "common.locked"),
	LOGIN_DEVICE_BLOCKED("login.device.blocked", "common.login.device.blocked"),
	RESTRICTED_CONCURRENT_CONNECTION("restricted.concurrent.connection", "common.restricted.concurrent.connection"),
	INTERNAL_SERVER_ERROR("internal.server.error", "common.internal.error"),
	NOT_FOUND_USER("not.found.user", "common.not.found.user"),
	NOT_FOUND_COMPANY("not.found.company", "common.not.found.company"),
	/**
	 * These password constants resolve under the core prefix.
	 */
	PWD_NOT_MATCH("password.not.match", "core.password.not.match"),
	PWD_EMPTY("password.empty", "core.password.empty"),
	PWD_CONFIRM_NOT_MATCH("password.confirm.not.match", "core.password.confirm.not.match"),
	PWD_TOO_SHORT("password.too.short", "core.password.too.short"),
	PWD_TOO_LONG("password.too.long", "core.password.too.long"),
	PWD_INCLUDE_USER_INFO("password.include.user.info", "core.password.include.user.info"),
	PWD_SAME_AS_CURRENT("password.same.as.current", "core.password.same.as.current"),
	INVALID_DATA("invalid.data", "common.invalid.data"),
	/**
	 * The department, domain-code and menu constants use the core and menu prefixes.
	 */
	NOT_FOUND_DEPARTMENT("not.found.department", "core.dept.not.found"),
	NOT_FOUND_CODE("not.found.code", "core.domaincode.not.found"),
	NOT_FOUND_MENU("not.found.menu", "menu.not.found"),
	ALREADY_INITIALMENU("already.initialmenu", "menu.already.initial"),
	DO_NOT_SET_INITIAL_MENU("do.not.set.initial.menu", "menu.initial.not.allowed"),
	DO_NOT_SET_INITIALMENU_HAS_SUBMENU("do.not.set.initialmenu.has.submenu", "menu.initial.has.submenu"),
	INVALID_DATE_FORMAT("invalid.date.format", "common.invalid.date.format"),
	/**
	 * These constants use the ehr prefix.
	 */
	NOT_ALLOWED_IP("not.allowed.ip", "ehr.not.allowed.ip"),
	NOT_ALLOWED_GPS("not.allowed.gps", "ehr.not.allowed.gps"),
	ALREADY_CLOCKED_IN("already.clocked.in", "ehr.already.clocked.in"),
	NOT_CLOCKED_IN("not.clocked.in", "ehr.not.clocked.in"),
	NOT_FOUND_REPORT("not.found.report", "common.not.found.report"),
	ALREADY_EXIST_DEPT_EMAIL("already.exist.dept.email", "core.dept.email.exists"),
	ALREADY_EXIST_DEPT_CODE("already.exist.dept.code", "core.dept.code.exists"),
	ALREADY_ADDED_MEMBER("already.added.member", "core.dept.member.exists"),
	NOT_FOUND_MEMBER("not.found.member", "core.dept.member.not.found"),
	CAN_NOT_REMOVE_ROOT_DEPT("can.not.remove.root.dept", "core.dept.not.removable"),
	ALREADY_EXIST_PROGRESS("already.exist.progress", "core.job.in.progress"),
	CAN_NOT_REMOVE_DOMAIN_CODE("can.not.remove.domain.code", "core.domaincode.not.removable"),
	DUPLICATED_OTP_DEVICE("duplicated.otp.device", "otp.device.duplicated"),
	DUPLICATED_LOGIN_ID("duplicated.login.id", "core.user.login.id.duplicated"),
	DUPLICATED_EMPNO("duplicated.empno", "core.user.employee.number.duplicated"),
	COLLISION_SAME_VERSION("collision.same.version", "core.device.version.duplicated"),
	INVALID_MOVE_SEQUENCE("invalid.move.sequence", "common.invalid.move.sequence"),
	/**
	 * The attachment limits and file-failure constants resolve under the common prefix.
	 */
	EXCEED_ATTACH_COUNT("exceed.attach.count", "common.exceed.attach.count"),
	EXCEED_ATTACH_SIZE("exceed.attach.size", "common.exceed.attach.size"),
	INVALID_ATTACH_EXT("invalid.attach.ext", "common.invalid.attach.ext"),
	/**
	 * These constants use the report prefix for forms, folders and series.
	 */
	NOT_FOUND_FORM("not.found.form", "report.form.not.found"),
	NOT_FOUND_FOLDER("not.found.folder", "report.folder.not.found"),
	NOT_FOUND_SERIES("not.found.series", "report.series.not.found"),
	NOT_FOUND_SERIES_REPORT("not.found.series.report", "report.series.report.not.found"),
	INVALID_SERIES_REPORT_FORM("invalid.series.report.form", "report.series.form.invalid"),
	FAILURE_FILE_SAVE("failure.file.save", "common.file.save.failure"),
	NOT_FOUND_FILE("not.found.file", "common.not.found.file"),
	FAILURE_ACCESS_FILE("failure.access.file", "common.file.access.failure"),
	UNAVAILABLE_ATTACH_ID("unavailable.attach.id", "common.unavailable.attach.id"),
	/**
	 * Only these three constants use the chat prefix.
	 */
	UNAVAILABLE_ROOM_SEQ("unavailable.room.seq", "chat.unavailable.room"),
	UNAVAILABLE_MEMBER("unavailable.member", "chat.unavailable.member"),
	LIMIT_EXCEEDS_MEMBERS("limit.exceeds.members", "chat.limit.exceeds.members"),
	DUPLICATED_NAME("duplicated.name", "common.duplicated.name"),
	/**
	 * These constants use the board prefix.
	 */
	NOT_FOUND_BOARD("not.found.board", "board.not.found"),
	DUPLICATED_BOARD_NAME("duplicated.board.name", "board.name.duplicated"),
	BOARD_MASTER_ERROR("board.master.error", "board.master.invalid"),
	ALREADY_EXIST_SUBSCIRBER("already.exist.subscriber", "board.subscriber.exists"),
	POST_REPLY_EXCEED_DEPTH("post.reply.exceed.depth", "board.post.reply.too.deep"),
	INVALID_POST_STATUS("invalid.post.status", "board.post.status.invalid"),
	NOT_MODIFIED("not.modified", "common.not.modified"),
	/**
	 * These constants use the community prefix.
	 */
	ALREADY_COMMUNITY("already.community", "community.name.exists"),
	ALREADY_COMMUNITY_MASTER("already.community.master", "community.master.cannot.leave"),
	ALREADY_COMMUNITY_BOARD_MASTER("already.community.board.master", "community.board.master.cannot.leave"),
	/**
	 * These constants use the contact prefix.
	 */
	EXCEED_CONTACT("exceed.contact", "contact.exceed"),
	EXCEED_CONTACT_GROUP("exceed.contact.group", "contact.group.exceed"),
	DUPLICATED_CONTACT_GROUP_NAME("duplicated.contact.group.name", "contact.group.name.duplicated"),
	INVALID_ISO8601_FORMAT("invalid.iso8601.format", "common.invalid.iso8601.format"),
	/**
	 * This is the only constant with the calendar prefix.
	 */
	INVALID_RECUR_CHANGE_TYPE_PARAM("invalid.recur.change.type.param", "calendar.invalid.recur.change.type"),
	/**
	 * Here the name and the key are the same string.
	 */
	MAIL_PROCESS_FAIL("mail.process.fail", "mail.process.fail"),
	/**
	 * The semicolon ends the constant list; any new constant goes before it.
	 */
	MAIL_SECURE_PASSWORD_WRONG("mail.secure.password.wrong", "mail.secure.password.wrong");

	/**
	 * This value becomes ExceptionMessage.getName(), the response's "name" field and the plain
	 * exception message.
	 */
	private final String name;
	/**
	 * This key is resolved against the messages bundle together with the ExceptionMessage's
	 * arguments.
	 */
	private final String messageKey;

	private ExceptionMessageKey(String name, String messageKey) {
		this.name = name;
		this.messageKey = messageKey;
	}

	/**
	 * BaseException calls this, so a constant must never hold a null name.
	 */
	public String getName() {
		return name;
	}

	public String getMessageKey() {
		return messageKey;
	}
}
