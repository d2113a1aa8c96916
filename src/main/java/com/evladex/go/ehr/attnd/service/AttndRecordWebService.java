/*
 * Serves a user's daily attendance: clock-in and clock-out on today's record, company statuses set
 * over ranges of days, listings of a user's month, a department's or company's day and a company's
 * month, and a manager's edit of clock times. A record is found by userId and logDate, or built
 * unsaved by record when it is missing. Each status change ends with refreshStatusIds, which
 * rewrites that day's record so its companyStatusIds string matches the status rows. The listings
 * run through toModels, which formats times in the record's zone, adds worked minutes, marks late
 * or early arrival against the company's hours, and attaches the day's statuses.
 */
package com.evladex.go.ehr.attnd.service;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.core.service.ModelSorter;
import com.evladex.go.ehr.attnd.component.AttndAuthHelper;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.domain.AttndCompanyStatus;
import com.evladex.go.ehr.attnd.domain.AttndRecord;
import com.evladex.go.ehr.attnd.domain.AttndRecordStatus;
import com.evladex.go.ehr.attnd.domain.model.AttndAuthModel;
import com.evladex.go.ehr.attnd.domain.model.AttndBasicConfigModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelMyRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndExcelRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndMonthlyRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordDetailModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordModel;
import com.evladex.go.ehr.attnd.domain.model.AttndRecordStatusModel;
import com.evladex.go.ehr.attnd.repository.AttndCompanyStatusRepository;
import com.evladex.go.ehr.attnd.repository.AttndRecordRepository;
import com.evladex.go.ehr.attnd.repository.AttndRecordStatusRepository;
import com.evladex.go.ehr.common.service.EhrCommonService;

/**
 * Record-based attendance: a user's clock-in and clock-out of a day (in his zone), the statuses
 * set on his days, the lists of a month, a department and the company, and a manager's changes
 * to a record with their log.
 */
@Service
@Transactional
public class AttndRecordWebService {

	/**
	 * Module key under which changes are logged and from which getActivityLog reads them back.
	 */
	static final String MODULE = "ATTND";

	@Autowired
	private AttndRecordRepository recordRepository;

	@Autowired
	private AttndRecordStatusRepository statusRepository;

	@Autowired
	private AttndCompanyStatusRepository companyStatusRepository;

	@Autowired
	private AttndStatusWebService statusWebService;

	@Autowired
	private AttndConfigWebService configWebService;

	@Autowired
	private AttndAuthHelper authHelper;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** The user's day with the company's hours. */
	public AttndRecordDetailModel getRecordDetail(Long userId, String logDate) {
		User user = commonService.getUser(userId);
		// The record may be a new, unsaved one when the user has none for the day, so a day with
		// no clock-in still yields a detail model.
		AttndRecordDetailModel model = toModels(user.getCompanyId(), Collections.singletonList(record(user, logDate)), AttndRecordDetailModel::new).get(0);
		// The company config is copied over the model after toModels. copyProperties copies every
		// property whose name matches, so a same-named config property overwrites the value taken
		// from the record.
		BeanUtils.copyProperties(configWebService.getBasicConfig(user.getCompanyId()), model);
		return model;
	}

	/** Clocks the user in today (in his zone), once a day. */
	public AttndRecordDetailModel clockIn(Long userId, String clientIp, AttndRecordModel model, Integer timeZoneOffset) {
		User user = commonService.getUser(userId);
		// The day's key is built from the offset sent by the client, not from the server's zone.
		AttndRecord record = record(user, TimeHelper.makeNowYYYYMMDD(timeZoneOffset));
		// A second clock-in on the same logDate is refused, so the first time is kept.
		if (record.getClockInTime() != null) {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_CLOCKED_IN);
		}
		// The server's current instant is stored. The offset is saved on the record so that
		// toModels later formats the times in that zone.
		record.setClockInTime(new Date());
		record.setClockInIp(clientIp);
		record.setClockInDevice(model.getClockInDevice());
		record.setClockInGps(model.getClockInGps());
		record.setTimeZoneOffset(timeZoneOffset);
		recordRepository.save(record);
		// The result is reloaded through getRecordDetail so the response carries formatted times,
		// marks and statuses.
		return getRecordDetail(userId, record.getLogDate());
	}

	/** Clocks the user out today (in his zone), after his clock-in; a later clock-out replaces it. */
	public AttndRecordDetailModel clockOut(Long userId, String clientIp, AttndRecordModel model, Integer timeZoneOffset) {
		User user = commonService.getUser(userId);
		AttndRecord record = record(user, TimeHelper.makeNowYYYYMMDD(timeZoneOffset));
		// Clock-out needs a clock-in on the same logDate. There is no check for an existing
		// clock-out, and the offset is not stored again, so both times are shown in the zone saved
		// at clock-in.
		if (record.getClockInTime() == null) {
			throw new BadRequestException(ExceptionMessageKey.NOT_CLOCKED_IN);
		}
		record.setClockOutTime(new Date());
		record.setClockOutIp(clientIp);
		record.setClockOutDevice(model.getClockOutDevice());
		record.setClockOutGps(model.getClockOutGps());
		recordRepository.save(record);
		return getRecordDetail(userId, record.getLogDate());
	}

	/** Sets the company status on each day from startDate to endDate. */
	public List<AttndRecordStatusModel> createStatus(Long userId, Long actorId, AttndRecordStatusModel model) {
		// With managerOnly false, canWrite alone decides.
		User user = writable(userId, actorId, false);
		AttndCompanyStatus companyStatus = statusWebService.get(model.getCompanyStatusId(), user.getCompanyId());
		List<AttndRecordStatusModel> models = new ArrayList<>();
		// Each day in the range gets its own status row, so a three-day range makes three rows.
		// Each row is saved before refreshStatusIds runs, so the refresh reads it back into that
		// day's record.
		for (LocalDate day : days(model)) {
			AttndRecordStatus status = new AttndRecordStatus();
			status.setCompanyId(user.getCompanyId());
			status.setUserId(userId);
			status.setLogDate(day.toString());
			status.setCompanyStatusId(companyStatus.getId());
			statusRepository.save(status);
			refreshStatusIds(user, day.toString());
			models.add(toModel(status, companyStatus.getName()));
		}
		// One log entry covers the whole range and is filed under startDate.
		log(user, model.getStartDate(), actorId, "status", "attnd.log.status", companyStatus.getName(), model.getStartDate(), model.getEndDate());
		return models;
	}

	/** Puts another company status in the status's place. */
	public AttndRecordStatusModel updateStatus(Long userId, Long actorId, long statusId, AttndRecordStatusModel model) {
		User user = writable(userId, actorId, false);
		// status() reports another user's status as not found, so a status id cannot be used
		// across users.
		AttndRecordStatus status = status(userId, statusId);
		AttndCompanyStatus companyStatus = statusWebService.get(model.getCompanyStatusId(), user.getCompanyId());
		status.setCompanyStatusId(companyStatus.getId());
		// The day's record is rebuilt so its companyStatusIds shows the new company status.
		refreshStatusIds(user, status.getLogDate());
		return toModel(status, companyStatus.getName());
	}

	public void deleteStatus(Long userId, Long actorId, long statusId) {
		User user = writable(userId, actorId, false);
		AttndRecordStatus status = status(userId, statusId);
		// The row is deleted before the refresh so its id drops out of the record's
		// companyStatusIds. A day left with no status gets null.
		statusRepository.delete(status);
		refreshStatusIds(user, status.getLogDate());
	}

	/** Removes the user's statuses (those of the company status, when one is given) from startDate to endDate. */
	public void deleteStatusTerm(Long userId, Long actorId, AttndRecordStatusModel model) {
		User user = writable(userId, actorId, false);
		// This call only validates the range. An endDate before startDate throws before anything
		// is deleted, and the returned days are not used.
		days(model);
		for (AttndRecordStatus status : statusRepository.findByUserIdAndLogDateBetween(userId, model.getStartDate(), model.getEndDate())) {
			// Without a companyStatusId, every status in the range is removed. With one, only
			// matching statuses are removed: if a day holds statuses 3 and 5 and companyStatusId
			// is 3, status 5 stays. The record is refreshed once for each deleted status.
			if (model.getCompanyStatusId() == null || model.getCompanyStatusId().equals(status.getCompanyStatusId())) {
				statusRepository.delete(status);
				refreshStatusIds(user, status.getLogDate());
			}
		}
	}

	/** The user's days of the month with a record. */
	public List<AttndRecordModel> getRecordsByMonth(Long userId, Long actorId, String logMonth) {
		User user = readable(userId, actorId);
		// The month's first and last days bound the query as yyyy-MM-dd strings, which sort in
		// date order.
		YearMonth month = TimeHelper.month(logMonth);
		return toModels(user.getCompanyId(),
				recordRepository.findByUserIdAndLogDateBetweenOrderByLogDate(userId, month.atDay(1).toString(), month.atEndOfMonth().toString()),
				AttndRecordModel::new);
	}

	/** A page of the company's (or the department's) users, each with his days of the month and their counts. */
	public PageModel<AttndMonthlyRecordModel> getMonthlyRecords(Long companyId, String logMonth, Long deptId, String searchType, String keyword, int page,
			int offset, String property, String direction) {
		YearMonth month = TimeHelper.month(logMonth);
		// Sub-departments are not included here, and deptId may be null.
		List<SimpleUserModel> users = commonService.getUsers(companyId, deptId, false, keyword, direction);
		// All users' records for the month come from one query and are then grouped by user.
		Map<Long, List<AttndRecordModel>> records = toModels(companyId, records(users, month.atDay(1).toString(), month.atEndOfMonth().toString()),
				AttndRecordModel::new).stream().collect(Collectors.groupingBy(AttndRecordModel::getUserId));
		List<AttndMonthlyRecordModel> models = users.stream()
				.map(user -> new AttndMonthlyRecordModel(user, records.getOrDefault(user.getId(), new ArrayList<>()))).collect(Collectors.toList());
		// search runs before paging, so each page is cut from the filtered rows.
		return ModelSorter.page(search(models, searchType, keyword), page, offset, property, direction);
	}

	/** The day of the department's members, for a manager or a head of the department. */
	public PageModel<AttndExcelRecordModel> getDeptMemberRecords(Long actorId, String searchDate, long deptId, boolean includeSubDept, int page, int offset,
			String searchType, String keyword, String property, String direction) {
		User actor = commonService.getUser(actorId);
		// The department is checked within the actor's own company.
		authHelper.checkViewer(actorId, actor.getCompanyId(), deptId);
		return ModelSorter.page(search(dayRecords(actor.getCompanyId(), deptId, includeSubDept, searchDate, keyword, direction, false), searchType, keyword), page,
				offset, property, direction);
	}

	/** The day of the company's users, for a manager. */
	public PageModel<AttndExcelRecordModel> getCompanyRecords(Long actorId, Long companyId, String searchDate, int page, int offset, String searchType,
			String keyword, String property, String direction) {
		// A null deptId asks checkViewer about the company as a whole.
		authHelper.checkViewer(actorId, companyId, null);
		return ModelSorter.page(search(dayRecords(companyId, null, false, searchDate, keyword, direction, false), searchType, keyword), page, offset, property,
				direction);
	}

	public List<AttndExcelRecordModel> getDeptAttndRecordListForExcel(String searchDate, long deptId, boolean includeSubDept, Long companyId, boolean isUseGps) {
		// Null keyword and direction are passed to getUsers, and no search or paging is applied,
		// so the full list for the day is returned.
		return dayRecords(companyId, deptId, includeSubDept, searchDate, null, null, isUseGps);
	}

	public List<AttndExcelRecordModel> getCompanyAttndRecordListForExcel(String searchDate, Long companyId, boolean isUseGps) {
		return dayRecords(companyId, null, false, searchDate, null, null, isUseGps);
	}

	/** Each day of the user's month (yyyy-MM or yyyyMM). */
	public List<AttndExcelMyRecordModel> getAttndRecordListForExcel(String month, long userId, Long actorId) {
		User user = readable(userId, actorId);
		YearMonth yearMonth = TimeHelper.month(month);
		// Collectors.toMap throws IllegalStateException if two records share a logDate, so this
		// assumes at most one record per user per day.
		Map<String, AttndRecord> kept = recordRepository
				.findByUserIdAndLogDateBetweenOrderByLogDate(userId, yearMonth.atDay(1).toString(), yearMonth.atEndOfMonth().toString()).stream()
				.collect(Collectors.toMap(AttndRecord::getLogDate, record -> record));
		List<AttndRecord> records = new ArrayList<>();
		// There is one row per calendar day, 28 to 31 in all. Days without a record are filled
		// with unsaved empty records.
		for (int day = 1; day <= yearMonth.lengthOfMonth(); day++) {
			String logDate = yearMonth.atDay(day).toString();
			records.add(kept.getOrDefault(logDate, new AttndRecord(user.getCompanyId(), userId, logDate)));
		}
		return toModels(user.getCompanyId(), records, AttndExcelMyRecordModel::new);
	}

	public AttndAuthModel getAttendanceAuth(Long userId, Long actorId) {
		User actor = commonService.getUser(actorId);
		User user = commonService.getUser(userId);
		// The second flag counts a manager only for users of his own company.
		return new AttndAuthModel(authHelper.canRead(actor, user), actor.getCompanyId().equals(user.getCompanyId()) && authHelper.isManager(actor));
	}

	/** The changes made to the user's days of the month. */
	public PageModel<ActionLogModel> getActivityLog(Long userId, Long actorId, String month, int page, int offset) {
		// The result is unused; the call only checks access.
		readable(userId, actorId);
		return commonService.getLogModels(MODULE, userId, TimeHelper.month(month).toString(), page, offset);
	}

	/** A manager's change of the record's clock-in and clock-out, logged. */
	public AttndRecordModel editRecord(Long userId, Long actorId, long recordId, AttndRecordModel model) {
		// With managerOnly true, both canWrite and isManager must hold.
		User user = writable(userId, actorId, true);
		AttndRecord record = recordRepository.findOne(recordId);
		// A record belonging to another user is reported as not found.
		if (record == null || !record.getUserId().equals(userId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		// Only a clock-out before the clock-in is refused. Either time may be null in the model,
		// and a null clears that time on the record.
		if (model.getClockInTime() != null && model.getClockOutTime() != null && model.getClockOutTime().before(model.getClockInTime())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// A record without an offset takes the model's offset, so the before and after times are
		// formatted in the same zone.
		if (record.getTimeZoneOffset() == null) {
			record.setTimeZoneOffset(model.getTimeZoneOffset());
		}
		ZoneId zone = TimeHelper.zone(record.getTimeZoneOffset());
		// The before text is built before the times are overwritten, so the log shows both the old
		// and the new times.
		String before = TimeHelper.hhmm(record.getClockInTime(), zone) + " - " + TimeHelper.hhmm(record.getClockOutTime(), zone);
		record.setClockInTime(model.getClockInTime());
		record.setClockOutTime(model.getClockOutTime());
		recordRepository.save(record);
		log(user, record.getLogDate(), actorId, "edit", "attnd.log.edit", record.getLogDate(), before,
				TimeHelper.hhmm(record.getClockInTime(), zone) + " - " + TimeHelper.hhmm(record.getClockOutTime(), zone));
		return toModels(user.getCompanyId(), Collections.singletonList(record), AttndRecordModel::new).get(0);
	}

	/** The day of the users, a row each (empty for one without a record). */
	private List<AttndExcelRecordModel> dayRecords(Long companyId, Long deptId, boolean includeSubDept, String searchDate, String keyword, String direction,
			boolean useGps) {
		// searchDate is normalised through TimeHelper.day, so the lookup key is in LocalDate's
		// yyyy-MM-dd form.
		String day = TimeHelper.day(searchDate).toString();
		List<SimpleUserModel> users = commonService.getUsers(companyId, deptId, includeSubDept, keyword, direction);
		// Collectors.toMap throws IllegalStateException if one user has two records on the day.
		Map<Long, AttndRecord> records = records(users, day, day).stream().collect(Collectors.toMap(AttndRecord::getUserId, record -> record));
		// Rows follow getUsers order, one for each user, so index i in models matches index i in
		// users. The loop below relies on this.
		List<AttndExcelRecordModel> models = toModels(companyId,
				users.stream().map(user -> records.getOrDefault(user.getId(), new AttndRecord(companyId, user.getId(), day))).collect(Collectors.toList()),
				AttndExcelRecordModel::new);
		// Names and departments come from the user list, not from the records.
		for (int i = 0; i < models.size(); i++) {
			models.get(i).setUserName(users.get(i).getName());
			models.get(i).setDeptName(users.get(i).getDeptName());
			models.get(i).setUseGps(useGps);
		}
		return models;
	}

	/** The rows whose field named by searchType (as "userName", "deptName") holds the keyword; all of them without a searchType. */
	private static <T> List<T> search(List<T> rows, String searchType, String keyword) {
		// A null keyword becomes the empty string, which every value contains. Matching ignores
		// case through toLowerCase.
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		try {
			// The property is read by name through a BeanWrapper. For example, searchType
			// "deptName" with keyword " Sales " keeps rows whose deptName contains "sales",
			// ignoring case. A null property reads as "".
			return StringUtil.isEmpty(searchType) ? rows : rows.stream()
					.filter(row -> Objects.toString(new BeanWrapperImpl(row).getPropertyValue(searchType), "").toLowerCase().contains(word))
					.collect(Collectors.toList());
		} catch (BeansException e) {
			// An unknown property name raises BeansException and becomes a bad request.
			throw new BadRequestException("no field to search: " + searchType);
		}
	}

	/** The records as models: times in the user's zone, worked minutes, marks by the company's hours, statuses. */
	private <T extends AttndRecordModel> List<T> toModels(Long companyId, List<AttndRecord> records, Supplier<T> maker) {
		List<T> models = new ArrayList<>();
		// This early return keeps days.first() below from running on an empty TreeSet, which would
		// throw NoSuchElementException.
		if (records.isEmpty()) {
			return models;
		}
		// The config and the status names are fetched once per call, not once per record.
		AttndBasicConfigModel hours = configWebService.getBasicConfig(companyId);
		TreeSet<String> days = records.stream().map(AttndRecord::getLogDate).collect(Collectors.toCollection(TreeSet::new));
		Map<Long, String> names = companyStatusRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId).stream()
				.collect(Collectors.toMap(AttndCompanyStatus::getId, AttndCompanyStatus::getName));
		// One company-wide query covers the span from the earliest to the latest logDate, and the
		// statuses are then grouped by userId and logDate. Statuses of users not in the list are
		// fetched but never matched.
		Map<String, List<AttndRecordStatusModel>> statuses = statusRepository.findByCompanyIdAndLogDateBetween(companyId, days.first(), days.last()).stream()
				.map(status -> toModel(status, names.get(status.getCompanyStatusId())))
				.collect(Collectors.groupingBy(status -> status.getUserId() + "|" + status.getLogDate()));
		for (AttndRecord record : records) {
			T model = maker.get();
			BeanUtils.copyProperties(record, model);
			ZoneId zone = TimeHelper.zone(record.getTimeZoneOffset());
			model.setClockIn(TimeHelper.hhmm(record.getClockInTime(), zone));
			model.setClockOut(TimeHelper.hhmm(record.getClockOutTime(), zone));
			model.setWorkMinutes(TimeHelper.minutes(record.getClockInTime(), record.getClockOutTime()));
			// Late and early are judged on the formatted local clock strings against the company's
			// start and end times.
			model.setLate(TimeHelper.late(model.getClockIn(), hours.getWorkStartTime()));
			model.setEarly(TimeHelper.early(model.getClockOut(), hours.getWorkEndTime()));
			// A day with no status gets an empty list rather than null.
			model.setStatuses(statuses.getOrDefault(record.getUserId() + "|" + record.getLogDate(), new ArrayList<>()));
			models.add(model);
		}
		return models;
	}

	private List<AttndRecord> records(List<SimpleUserModel> users, String from, String to) {
		// An empty user list skips the IN query and returns no records.
		return users.isEmpty() ? new ArrayList<>()
				: recordRepository.findByUserIdInAndLogDateBetweenOrderByLogDate(users.stream().map(SimpleUserModel::getId).collect(Collectors.toList()), from, to);
	}

	/** The user's record of the day, a new one (not saved) when he has none. */
	private AttndRecord record(User user, String logDate) {
		AttndRecord record = recordRepository.findByUserIdAndLogDate(user.getId(), logDate);
		// The new record is not saved here. getRecordDetail leaves no row behind, while clockIn
		// and refreshStatusIds save it.
		return record != null ? record : new AttndRecord(user.getCompanyId(), user.getId(), logDate);
	}

	/** The record of the day holds the ids of its statuses (a day with a status gets a record). */
	private void refreshStatusIds(User user, String logDate) {
		AttndRecord record = record(user, logDate);
		// The ids are read back from the status rows, then deduplicated and sorted numerically
		// before joining. For example, statuses 12, 5 and 12 give "5,12", the same form
		// AttndRecordService builds.
		String ids = statusRepository.findByUserIdAndLogDateBetween(user.getId(), logDate, logDate).stream().map(AttndRecordStatus::getCompanyStatusId)
				.distinct().sorted().map(String::valueOf).collect(Collectors.joining(","));
		// No status leaves null rather than an empty string. The record is saved even then, so a
		// day whose last status was removed keeps its record row.
		record.setCompanyStatusIds(ids.isEmpty() ? null : ids);
		recordRepository.save(record);
	}

	/** The user, when the actor may read his attendance. */
	private User readable(Long userId, Long actorId) {
		User user = commonService.getUser(userId);
		if (!authHelper.canRead(commonService.getUser(actorId), user)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}

	/** The user, when the actor may change his attendance (his own statuses, or as a manager; records as a manager only). */
	private User writable(Long userId, Long actorId, boolean managerOnly) {
		User user = commonService.getUser(userId);
		User actor = commonService.getUser(actorId);
		// && binds tighter than ||, so access is refused if canWrite fails, or if managerOnly is
		// set and the actor is not a manager.
		if (!authHelper.canWrite(actor, user) || managerOnly && !authHelper.isManager(actor)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
		return user;
	}

	private AttndRecordStatus status(Long userId, long statusId) {
		AttndRecordStatus status = statusRepository.findOne(statusId);
		// Objects.equals also covers a status whose userId is null.
		if (status == null || !Objects.equals(status.getUserId(), userId)) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return status;
	}

	/** The days from startDate to endDate (both yyyy-MM-dd). */
	private static List<LocalDate> days(AttndRecordStatusModel model) {
		LocalDate from = TimeHelper.day(model.getStartDate());
		LocalDate to = TimeHelper.day(model.getEndDate());
		// A single-day range is allowed and yields one day; a reversed range is rejected.
		if (to.isBefore(from)) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		List<LocalDate> days = new ArrayList<>();
		// Both ends are included: a range from Monday to Thursday gives 4 days.
		for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
			days.add(day);
		}
		return days;
	}

	private static AttndRecordStatusModel toModel(AttndRecordStatus status, String name) {
		AttndRecordStatusModel model = new AttndRecordStatusModel();
		BeanUtils.copyProperties(status, model);
		// The name may be null when toModels' company lookup has no entry for the status's id.
		model.setCompanyStatusName(name);
		return model;
	}

	private void log(User user, String baseDate, Long actorId, String action, String key, Object... args) {
		// The message is resolved from key and args when the entry is logged, and baseDate is the
		// day the entry is filed under.
		commonService.log(MODULE, user, baseDate, actorId, action, messageSourceHelper.getMessage(key, args), null);
	}
}
