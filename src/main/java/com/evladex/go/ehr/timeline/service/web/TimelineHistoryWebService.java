/*
 * Records a user's clock-ins, clock-outs and statuses, and changes or deletes them. Every write
 * first passes authService.check with its last argument true, while the single read passes false.
 * add turns a moment into a base date in the caller's time zone, makes sure the day row exists,
 * checks the clock order against that day's other records, checks the GPS and saves. update and
 * deleteHistory load through get, which refuses records of other users, and log a description of
 * the record through commonService under this module; update logs the description from both before
 * and after the change.
 */
package com.evladex.go.ehr.timeline.service.web;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.domain.User;
import com.evladex.go.ehr.attnd.component.TimeHelper;
import com.evladex.go.ehr.attnd.service.AttndStatusWebService;
import com.evladex.go.ehr.common.service.EhrCommonService;
import com.evladex.go.ehr.timeline.component.helper.TimelineAuthManagerHelper;
import com.evladex.go.ehr.timeline.domain.TimelineHistory;
import com.evladex.go.ehr.timeline.model.TimelineHistoryModel;
import com.evladex.go.ehr.timeline.repository.TimelineHistoryRepository;
import com.evladex.go.ehr.timeline.service.core.TimelineOneDayService;

/**
 * A user's timeline records: clock-ins (one a day), clock-outs (after it) and statuses made now from
 * an allowed position; those he or a manager adds, changes or deletes later are logged.
 */
@Service
@Transactional
public class TimelineHistoryWebService {

	/**
	 * Module name that the logs are written under; TimelineUserWebService.getLogs reads them back
	 * by it.
	 */
	static final String MODULE = "TIMELINE";

	/**
	 * Stored action of a status record, used when the model names no action.
	 */
	private static final String STATUS = "STATUS";

	@Autowired
	private TimelineHistoryRepository historyRepository;

	@Autowired
	private TimelineOneDayService oneDayService;

	@Autowired
	private AttndStatusWebService statusWebService;

	@Autowired
	private TimelineWebAuthService authService;

	@Autowired
	private TimelineAuthManagerHelper authManagerHelper;

	@Autowired
	private EhrCommonService commonService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public TimelineHistoryModel clockIn(GoClientInfo clientInfo, Long userId, TimelineHistoryModel model) {
		// The action is forced whatever the client sent, and the time is the server's now.
		model.setAction(TimelineOneDayService.CLOCK_IN);
		return add(clientInfo, userId, model, new Date(), false);
	}

	public TimelineHistoryModel clockOut(GoClientInfo clientInfo, Long userId, TimelineHistoryModel model) {
		model.setAction(TimelineOneDayService.CLOCK_OUT);
		return add(clientInfo, userId, model, new Date(), false);
	}

	/** A record made now (a status unless the model names another action). */
	public TimelineHistoryModel createAtNow(GoClientInfo clientInfo, Long userId, TimelineHistoryModel model) {
		// The model's own eventAt is ignored here, and the record is not logged.
		return add(clientInfo, userId, model, new Date(), false);
	}

	/** A record added for the model's time, logged. */
	public TimelineHistoryModel createByTimeline(GoClientInfo clientInfo, Long userId, TimelineHistoryModel model) {
		// A chosen time is required, since this path records the moment the user gives.
		if (model.getEventAt() == null) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// Passed as logged, so records added with a chosen time leave a log entry.
		return add(clientInfo, userId, model, model.getEventAt(), true);
	}

	/** Changes the record's time (and status), logged with the reason. */
	public TimelineHistoryModel update(GoClientInfo clientInfo, Long userId, Long historyId, String baseDate, TimelineHistoryModel model) {
		User user = authService.check(clientInfo.getUserId(), userId, true);
		TimelineHistory history = get(user, historyId);
		// Taken before any change so the log shows the old action, date and time.
		String before = describe(history, clientInfo);
		if (model.getEventAt() != null) {
			// The new time's date in the caller's zone becomes the candidate base date.
			LocalDate day = model.getEventAt().toInstant().atZone(TimeHelper.zone(clientInfo.getTimeZoneOffset())).toLocalDate();
			// Read before the base date changes, so on a move this lists the target day's other
			// records.
			List<TimelineHistory> ofDay = historyRepository.findByUserIdAndBaseDateBetweenOrderByEventAt(user.getId(), day.toString(), day.toString());
			// Moving to another day makes that day's row and refuses a second clock-in there.
			if (!day.toString().equals(history.getBaseDate())) {
				oneDayService.getOrCreate(user, day, clientInfo.getTimeZoneOffset());
				if (TimelineOneDayService.CLOCK_IN.equals(history.getAction())
						&& ofDay.stream().anyMatch(other -> TimelineOneDayService.CLOCK_IN.equals(other.getAction()))) {
					throw new BadRequestException(ExceptionMessageKey.ALREADY_CLOCKED_IN);
				}
				history.setBaseDate(day.toString());
			}
			// A clock-out needs a clock-in strictly earlier that day. A clock-in fails if any
			// clock-out of the day is at or before the new time: with a clock-out at 18:00, a move
			// to 18:00 fails and 17:59 passes. The record never matches itself, since each test
			// looks for the other action.
			if (TimelineOneDayService.CLOCK_OUT.equals(history.getAction()) && ofDay.stream()
					.noneMatch(other -> TimelineOneDayService.CLOCK_IN.equals(other.getAction()) && other.getEventAt().before(model.getEventAt()))
					|| TimelineOneDayService.CLOCK_IN.equals(history.getAction()) && ofDay.stream()
							.anyMatch(other -> TimelineOneDayService.CLOCK_OUT.equals(other.getAction()) && !other.getEventAt().after(model.getEventAt()))) {
				throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
			}
			// The time is set only after every check has passed.
			history.setEventAt(model.getEventAt());
		}
		// The status changes only on status records, looked up within the user's company.
		if (STATUS.equals(history.getAction()) && model.getStatusId() != null) {
			history.setStatusId(statusWebService.get(model.getStatusId(), user.getCompanyId()).getId());
		}
		log(clientInfo, user, history, "update", "timeline.log.update", model.getReason(), before, describe(history, clientInfo));
		return toModel(history);
	}

	public void deleteHistory(GoClientInfo clientInfo, Long userId, String baseDate, Long historyId, String reason) {
		User user = authService.check(clientInfo.getUserId(), userId, true);
		TimelineHistory history = get(user, historyId);
		// The description below is built from the deleted record's fields still held in memory.
		historyRepository.delete(history);
		log(clientInfo, user, history, "delete", "timeline.log.delete", reason, describe(history, clientInfo));
	}

	public TimelineHistoryModel getHistoryById(GoClientInfo clientInfo, Long userId, Long historyId, String baseDate) {
		// false is the read check, used where nothing changes.
		return toModel(get(authService.check(clientInfo.getUserId(), userId, false), historyId));
	}

	private TimelineHistoryModel add(GoClientInfo clientInfo, Long userId, TimelineHistoryModel model, Date at, boolean logged) {
		User user = authService.check(clientInfo.getUserId(), userId, true);
		// A missing action becomes a status; any other value is checked further down.
		String action = model.getAction() == null ? STATUS : model.getAction();
		LocalDate day = at.toInstant().atZone(TimeHelper.zone(clientInfo.getTimeZoneOffset())).toLocalDate();
		// The day row is made before the record, so the day's group is fixed by its first record.
		oneDayService.getOrCreate(user, day, clientInfo.getTimeZoneOffset());
		List<TimelineHistory> ofDay = historyRepository.findByUserIdAndBaseDateBetweenOrderByEventAt(user.getId(), day.toString(), day.toString());
		// Any clock-in of the day counts, whatever its time.
		boolean clockedIn = ofDay.stream().anyMatch(history -> TimelineOneDayService.CLOCK_IN.equals(history.getAction()));
		if (TimelineOneDayService.CLOCK_IN.equals(action) && clockedIn) {
			throw new BadRequestException(ExceptionMessageKey.ALREADY_CLOCKED_IN);
		}
		if (TimelineOneDayService.CLOCK_OUT.equals(action) && !clockedIn) {
			throw new BadRequestException(ExceptionMessageKey.NOT_CLOCKED_IN);
		}
		// The clock-in must be strictly earlier: a clock-in at 09:00 and a clock-out at 09:00 is
		// refused.
		if (TimelineOneDayService.CLOCK_OUT.equals(action) && ofDay.stream()
				.noneMatch(history -> TimelineOneDayService.CLOCK_IN.equals(history.getAction()) && history.getEventAt().before(at))) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// A full match, so only the three known actions pass; clock checks above apply only to the
		// two clock actions.
		if (!action.matches(TimelineOneDayService.CLOCK_IN + "|" + TimelineOneDayService.CLOCK_OUT + "|" + STATUS)) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The GPS is checked against the company's rule before anything is written.
		authManagerHelper.validateGps(user.getCompanyId(), model.getGps());
		TimelineHistory history = new TimelineHistory();
		history.setCompanyId(user.getCompanyId());
		history.setUserId(user.getId());
		history.setAction(action);
		// Only status records keep a status id; for clock actions any id sent is dropped.
		history.setStatusId(STATUS.equals(action) ? statusWebService.get(model.getStatusId(), user.getCompanyId()).getId() : null);
		history.setBaseDate(day.toString());
		history.setEventAt(at);
		history.setGps(model.getGps());
		history.setClientIp(clientInfo.getClientIp());
		historyRepository.save(history);
		// Only createByTimeline asks for a log entry.
		if (logged) {
			log(clientInfo, user, history, "create", "timeline.log.create", model.getReason(), describe(history, clientInfo));
		}
		return toModel(history);
	}

	private TimelineHistory get(User user, Long historyId) {
		TimelineHistory history = historyRepository.findOne(historyId);
		// A record of another user is reported as not found, the same as a missing one.
		if (history == null || !history.getUserId().equals(user.getId())) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return history;
	}

	/** The action and its time (HH:mm in the caller's zone). */
	private static String describe(TimelineHistory history, GoClientInfo clientInfo) {
		// For example "CLOCK_IN <base date> 09:05", with the time in the caller's zone.
		return history.getAction() + " " + history.getBaseDate() + " " + TimeHelper.hhmm(history.getEventAt(), TimeHelper.zone(clientInfo.getTimeZoneOffset()));
	}

	private void log(GoClientInfo clientInfo, User user, TimelineHistory history, String action, String key, String reason, Object... args) {
		// The entry is filed under the record's base date, with the caller as the one who acted
		// and the message formatted from the key and the descriptions.
		commonService.log(MODULE, user, history.getBaseDate(), clientInfo.getUserId(), action, messageSourceHelper.getMessage(key, args), reason);
	}

	private static TimelineHistoryModel toModel(TimelineHistory history) {
		TimelineHistoryModel model = new TimelineHistoryModel();
		// Copies every property whose name matches between the record and the model.
		BeanUtils.copyProperties(history, model);
		return model;
	}
}
