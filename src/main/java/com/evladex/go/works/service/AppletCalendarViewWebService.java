/*
 * Keeps an applet's calendar view as JSON on the applet and turns its documents into events. Reads
 * parse that JSON under READ access. Each change reads the view, edits it in memory and writes it
 * back through save, which numbers the periods and asks for MANAGE access. Events come from the
 * rows of the documents the works searcher finds: a period supplies the start and end field ids,
 * and a document without a start value gives no event. Moving an event writes the new times into
 * the document through the document service, then rebuilds the event from the stored records.
 */
package com.evladex.go.works.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.works.component.WorksJson;
import com.evladex.go.works.domain.Applet;
import com.evladex.go.works.domain.AppletDoc;
import com.evladex.go.works.domain.model.AppletCalendarViewEventModel;
import com.evladex.go.works.domain.model.AppletCalendarViewModel;
import com.evladex.go.works.domain.model.AppletCalendarViewPeriodModel;
import com.evladex.go.works.domain.model.AppletDocModel;

/**
 * An applet's calendar view: its periods each show the documents as events from the date of one
 * field to that of another (the same day without one); moving an event changes those values.
 */
@Service
@Transactional
public class AppletCalendarViewWebService extends AppletBaseService {

	@Autowired
	private AppletDocWebService appletDocWebService;

	@Transactional(readOnly = true)
	public AppletCalendarViewModel getCalendarView(Long appletId) {
		return WorksJson.read(getApplet(appletId, Access.READ).getCalendarView(), AppletCalendarViewModel.class);
	}

	public void deleteCalendarView(Long appletId) {
		getApplet(appletId, Access.MANAGE).setCalendarView(null);
	}

	public AppletCalendarViewModel updateCalendarViewName(Long appletId, String name) {
		AppletCalendarViewModel view = getCalendarView(appletId);
		view.setName(name);
		return save(appletId, view);
	}

	public List<AppletCalendarViewPeriodModel> getPeriods(Long appletId) {
		return getCalendarView(appletId).getPeriods();
	}

	/** Saves the periods, new ones given the next ids. */
	public void savePeriods(Long appletId, List<AppletCalendarViewPeriodModel> periods) {
		AppletCalendarViewModel view = getCalendarView(appletId);
		view.setPeriods(periods);
		save(appletId, view);
	}

	public void updatePeriodColor(Long appletId, Long periodId, String color) {
		AppletCalendarViewModel view = getCalendarView(appletId);
		period(view, periodId).setColor(color);
		save(appletId, view);
	}

	/** The events of the periods within timeMin and timeMax (compared by day), at most maxResult. */
	@Transactional(readOnly = true)
	public List<AppletCalendarViewEventModel> getCalendarViewEvents(Long appletId, String wq, List<Long> periodIds, String timeMin, String timeMax,
			int maxResult) {
		Applet applet = getApplet(appletId, Access.READ);
		AppletCalendarViewModel view = WorksJson.read(applet.getCalendarView(), AppletCalendarViewModel.class);
		List<AppletCalendarViewEventModel> events = new ArrayList<>();
		for (AppletDoc doc : worksSearcher.find(appletId, wq)) {
			for (Long periodId : periodIds) {
				AppletCalendarViewEventModel event = event(applet, doc, period(view, periodId));
				// Every document is paired with every requested period, so one document can give
				// several events, and an unknown period id throws. The cap is checked before each
				// add, so the loops keep going after maxResult is reached but add nothing. The
				// window test compares only the day part as strings: an event overlaps when its
				// start day is not after timeMax's day and its end day is not before timeMin's.
				if (event != null && events.size() < maxResult && day(event.getStart()).compareTo(day(timeMax)) <= 0 && day(event.getEnd()).compareTo(day(timeMin)) >= 0) {
					events.add(event);
				}
			}
		}
		return events;
	}

	/** Moves the document's event of the period: its start and end values become those times. */
	public AppletCalendarViewEventModel moveCalendarViewEvent(Long appletId, Long docId, Long periodId, String startTime, String endTime) {
		AppletCalendarViewPeriodModel period = period(getCalendarView(appletId), periodId);
		AppletDocModel values = new AppletDocModel();
		values.setId(docId);
		values.setAppletId(appletId);
		values.setValues(new LinkedHashMap<>());
		// Only the start value is always written; endTime is dropped when the period has no end
		// field, since such an event ends on its start day.
		values.getValues().put(period.getStartCid(), startTime);
		if (period.getEndCid() != null) {
			values.getValues().put(period.getEndCid(), endTime);
		}
		appletDocWebService.updateDoc(values, true, userId());
		// The applet and document are looked up again after the update, so the returned event
		// shows the values as stored.
		return event(appletRepository.findOne(appletId), appletDocRepository.findOne(docId), period);
	}

	/** The document as an event of the period; null when it has no start. */
	private AppletCalendarViewEventModel event(Applet applet, AppletDoc doc, AppletCalendarViewPeriodModel period) {
		Map<String, Object> row = row(applet, doc);
		if (row.get(period.getStartCid()) == null) {
			return null;
		}
		AppletCalendarViewEventModel event = new AppletCalendarViewEventModel();
		event.setDocId(doc.getId());
		event.setPeriodId(period.getId());
		event.setTitle(period.getName() + " " + row.get("docNo"));
		event.setStart(row.get(period.getStartCid()).toString());
		// With no end field or no end value, the end equals the start, giving a one-day event.
		event.setEnd(Objects.toString(row.get(period.getEndCid()), event.getStart()));
		event.setColor(period.getColor());
		return event;
	}

	private static String day(String time) {
		// Keeps the first ten characters, the day part of a time written as yyyy-MM-dd followed by
		// the time; a shorter string is kept whole, so substring cannot fail.
		return time.substring(0, Math.min(10, time.length()));
	}

	private static AppletCalendarViewPeriodModel period(AppletCalendarViewModel view, Long periodId) {
		// Throws instead of returning null, so every caller can use the period directly.
		return view.getPeriods().stream().filter(period -> period.getId().equals(periodId)).findFirst()
				.orElseThrow(() -> new NotFoundException("period not found: " + periodId));
	}

	private AppletCalendarViewModel save(Long appletId, AppletCalendarViewModel view) {
		// Ids are filled in before the JSON is written, so the lookups by period id that events
		// and moves make can find newly added periods.
		number(view.getPeriods(), AppletCalendarViewPeriodModel::getId, AppletCalendarViewPeriodModel::setId);
		getApplet(appletId, Access.MANAGE).setCalendarView(WorksJson.write(view));
		return view;
	}
}
