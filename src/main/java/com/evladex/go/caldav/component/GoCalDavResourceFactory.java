/*
 * Serves users' calendars over CalDAV through milton. getResource splits the part of the path
 * after /caldav/ into names and walks from the owner's Home through a CalendarFolder to an
 * EventFile, matching each name against the children of the step before. Every resource keeps the
 * owner taken from the path, and requests are let in only when the credentials resolve to a user
 * with that owner's id. Listings are rebuilt from the repositories on each call, so no resource
 * state outlives a request. Writes turn the first VEVENT of the body into an EventModel for the
 * event web service, and reads rebuild iCalendar text from the stored event.
 */
package com.evladex.go.caldav.component;

import io.milton.http.Auth;
import io.milton.http.Range;
import io.milton.http.Request;
import io.milton.http.ResourceFactory;
import io.milton.http.exceptions.BadRequestException;
import io.milton.resource.CalendarCollection;
import io.milton.resource.CollectionResource;
import io.milton.resource.DeletableResource;
import io.milton.resource.GetableResource;
import io.milton.resource.ICalResource;
import io.milton.resource.PropFindableResource;
import io.milton.resource.PutableResource;
import io.milton.resource.ReplaceableResource;
import io.milton.resource.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.DateTime;
import net.fortuna.ical4j.model.Property;
import net.fortuna.ical4j.model.component.VEvent;
import net.fortuna.ical4j.model.property.CalScale;
import net.fortuna.ical4j.model.property.Description;
import net.fortuna.ical4j.model.property.Location;
import net.fortuna.ical4j.model.property.ProdId;
import net.fortuna.ical4j.model.property.RRule;
import net.fortuna.ical4j.model.property.Uid;
import net.fortuna.ical4j.model.property.Version;

import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.springframework.beans.factory.annotation.Autowired;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.Event;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.calendar.repository.EventRepository;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.calendar.service.EventService;
import com.evladex.go.calendar.service.EventWebService;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

/**
 * The CalDAV resources the milton filter serves under /caldav/: /caldav/{email}/ is the user's
 * calendar home, /caldav/{email}/{calendarId}/ one of his calendars, and
 * /caldav/{email}/{calendarId}/{name}.ics one of its events as iCalendar data (named by the UID a
 * client gave it, else by its id). Only the user himself, signed in with basic authentication,
 * reaches his resources; reads and writes go through the calendar's services.
 */
@org.springframework.stereotype.Component
public class GoCalDavResourceFactory implements ResourceFactory {

	/**
	 * Matched anywhere in the path, so anything before it, such as a servlet prefix, is skipped.
	 */
	private static final String DAV_PATH = "/caldav/";
	private static final String ICS = ".ics";
	/**
	 * Compares a plain password with the stored hashed one; one shared instance serves all
	 * requests.
	 */
	private static final DefaultPasswordService PASSWORD_SERVICE = new DefaultPasswordService();

	@Autowired private UserService userService;
	@Autowired private CalendarRepository calendarRepository;
	@Autowired private EventRepository eventRepository;
	@Autowired private CalendarWebService calendarWebService;
	@Autowired private EventService eventService;
	@Autowired private EventWebService eventWebService;

	@Override
	public Resource getResource(String host, String path) {
		int start = path.indexOf(DAV_PATH);
		String[] names = start < 0 ? new String[0] : path.substring(start + DAV_PATH.length()).split("/");
		User owner = names.length == 0 || names[0].isEmpty() ? null : userService.getByEmail(names[0]);
		if (owner == null) {
			return null;
		}
		Resource resource = new Home(owner);
		for (int i = 1; i < names.length && resource != null; i++) {
			resource = resource instanceof Home ? ((Home) resource).child(names[i]) : null;
		}
		return resource;
	}

	/** What every resource shares: its owner, who alone is let in. */
	private abstract class DavResource implements PropFindableResource {

		final User owner;

		DavResource(User owner) {
			this.owner = owner;
		}

		@Override
		public Object authenticate(String user, String password) {
			User found = userService.getByEmail(user);
			// The returned User becomes the auth tag that authorise reads; null means the login
			// failed, including for inactive users and users without a stored password.
			return found == null || found.isNotActiveUser() || found.getPassword() == null
					|| !PASSWORD_SERVICE.passwordsMatch(password, found.getPassword()) ? null : found;
		}

		@Override
		public boolean authorise(Request request, Request.Method method, Auth auth) {
			// The ids are compared, so valid credentials of another user are still refused for
			// this owner's paths.
			return auth != null && auth.getTag() instanceof User && owner.getId().equals(((User) auth.getTag()).getId());
		}

		@Override
		public String getRealm() {
			return "GO CalDAV";
		}

		@Override
		public String checkRedirect(Request request) {
			return null;
		}

		@Override
		public Date getCreateDate() {
			// No separate creation time is kept, so the modification time is reported for both.
			return getModifiedDate();
		}
	}

	/** The user's calendar home: his calendars. */
	private class Home extends DavResource implements CollectionResource {

		Home(User owner) {
			super(owner);
		}

		@Override
		public Resource child(String name) {
			// Builds the whole child list on each lookup and takes the first child whose name
			// matches exactly.
			return getChildren().stream().filter(child -> child.getName().equals(name)).findFirst().orElse(null);
		}

		@Override
		public List<? extends Resource> getChildren() {
			calendarWebService.getDefaultCalendar(owner.getId());
			// Calendars are listed in sort order, then by id, and each is named by its id.
			return calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(owner.getId()).stream().map(calendar -> new CalendarFolder(owner, calendar))
					.collect(Collectors.toList());
		}

		@Override
		public String getUniqueId() {
			return "home-" + owner.getId();
		}

		@Override
		public String getName() {
			return owner.getEmail();
		}

		@Override
		public Date getModifiedDate() {
			return owner.getCreatedAt();
		}
	}

	/** One of the user's calendars: its events. */
	private class CalendarFolder extends Home implements CalendarCollection, PutableResource {

		final Calendar calendar;

		CalendarFolder(User owner, Calendar calendar) {
			super(owner);
			this.calendar = calendar;
		}

		@Override
		public List<? extends Resource> getChildren() {
			return eventRepository.findByCalendarId(calendar.getId()).stream().map(event -> new EventFile(owner, event)).collect(Collectors.toList());
		}

		@Override
		public Resource createNew(String name, InputStream in, Long length, String contentType) throws BadRequestException {
			// Only the first VEVENT of the body is used; the calendar comes from this folder, not
			// from the data.
			VEvent vevent = parse(in);
			EventModel model = toModel(vevent);
			model.setCalendarId(calendar.getId());
			// The created event is loaded again by its returned id so that its UID can be set and
			// saved.
			Event event = eventService.get(eventWebService.create(owner.getId(), model).getId());
			// The UID is taken from the resource name, not from the UID property in the body:
			// "abc.ics" gives "abc", and a name without ".ics" is kept whole, so getName hands
			// back the name the client used.
			event.setUid(name.endsWith(ICS) ? name.substring(0, name.length() - ICS.length()) : name);
			return new EventFile(owner, eventRepository.save(event));
		}

		@Override
		public String getCTag() {
			// Joins the sorted unique ids, which include each event's update time, and hashes the
			// result. Adding, deleting or updating an event changes the string, e.g.
			// "5-1000,6-2000", and so normally the tag. Sorting keeps the tag independent of
			// repository order.
			return getChildren().stream().map(Resource::getUniqueId).sorted().collect(Collectors.joining(",")).hashCode() + "";
		}

		@Override
		public String getUniqueId() {
			return "calendar-" + calendar.getId();
		}

		@Override
		public String getName() {
			return calendar.getId().toString();
		}

		@Override
		public Date getModifiedDate() {
			return calendar.getUpdatedAt();
		}
	}

	/** An event as an iCalendar resource. */
	private class EventFile extends DavResource implements ICalResource, GetableResource, ReplaceableResource, DeletableResource {

		final Event event;

		EventFile(User owner, Event event) {
			super(owner);
			this.event = event;
		}

		@Override
		public String getICalData() {
			// All-day events get date-only start and end values; all others get UTC date-times.
			VEvent vevent = event.isAllDay() ? new VEvent(new net.fortuna.ical4j.model.Date(event.getStartTime()),
					new net.fortuna.ical4j.model.Date(event.getEndTime()), event.getSummary())
					: new VEvent(utc(event.getStartTime()), utc(event.getEndTime()), event.getSummary());
			// getName always ends in ".ics", so stripping it leaves the client's UID or, failing
			// that, the event id.
			vevent.getProperties().add(new Uid(getName().substring(0, getName().length() - ICS.length())));
			if (event.getLocation() != null) {
				vevent.getProperties().add(new Location(event.getLocation()));
			}
			if (event.getDescription() != null) {
				vevent.getProperties().add(new Description(event.getDescription()));
			}
			if (event.getRecurrence() != null) {
				// The stored recurrence string is converted to an ical4j Recur by the event
				// service.
				vevent.getProperties().add(new RRule(eventService.getRecur(event.getRecurrence())));
			}
			net.fortuna.ical4j.model.Calendar ical = new net.fortuna.ical4j.model.Calendar();
			ical.getProperties().add(new ProdId("-//GO//Calendar//EN"));
			ical.getProperties().add(Version.VERSION_2_0);
			ical.getProperties().add(CalScale.GREGORIAN);
			ical.getComponents().add(vevent);
			return ical.toString();
		}

		@Override
		public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException {
			// The whole calendar text is written in UTF-8 each time; range and params are not
			// used.
			out.write(getICalData().getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void replaceContent(InputStream in, Long length) throws BadRequestException {
			EventModel model = toModel(parse(in));
			// The id is taken from the existing event so the update targets it; the stored UID,
			// and so the resource name, stay as they were.
			model.setId(event.getId().toString());
			eventWebService.update(owner.getId(), event.getCalendarId(), model, null);
		}

		@Override
		public void delete() {
			eventWebService.delete(owner.getId(), event.getCalendarId(), event.getId().toString(), null);
		}

		@Override
		public Long getMaxAgeSeconds(Auth auth) {
			return null;
		}

		@Override
		public String getContentType(String accepts) {
			return "text/calendar";
		}

		@Override
		public Long getContentLength() {
			return null;
		}

		@Override
		public String getUniqueId() {
			// Includes the update time, so the id changes whenever the event is modified.
			return event.getId() + "-" + event.getUpdatedAt().getTime();
		}

		@Override
		public String getName() {
			return (event.getUid() == null ? event.getId().toString() : event.getUid()) + ICS;
		}

		@Override
		public Date getModifiedDate() {
			return event.getUpdatedAt();
		}
	}

	/** The first event of the iCalendar data. */
	private static VEvent parse(InputStream in) throws BadRequestException {
		VEvent vevent;
		try {
			// Other components of the body, such as further VEVENTs, are dropped; read and parse
			// failures alike become a bad request.
			vevent = new CalendarBuilder().build(in).getComponent(Component.VEVENT);
		} catch (IOException | ParserException e) {
			throw new BadRequestException("no iCalendar data: " + e.getMessage());
		}
		if (vevent == null) {
			throw new BadRequestException("no VEVENT in the iCalendar data");
		}
		return vevent;
	}

	private static EventModel toModel(VEvent vevent) {
		EventModel model = new EventModel();
		model.setSummary(value(vevent, Property.SUMMARY));
		model.setLocation(value(vevent, Property.LOCATION));
		model.setDescription(value(vevent, Property.DESCRIPTION));
		// The RRULE is kept as its raw text value.
		model.setRecurrence(value(vevent, Property.RRULE));
		net.fortuna.ical4j.model.Date start = vevent.getStartDate().getDate();
		model.setStartTime(new Date(start.getTime()));
		// getEndDate(true) may derive the end from a DURATION when DTEND is missing; with neither,
		// the end equals the start.
		model.setEndTime(new Date((vevent.getEndDate(true) == null ? start : vevent.getEndDate(true).getDate()).getTime()));
		// A DTSTART given as a plain date rather than a date-time marks the event as all-day.
		model.setAllDay(!(start instanceof DateTime));
		return model;
	}

	private static String value(VEvent vevent, String name) {
		Property property = vevent.getProperty(name);
		return property == null ? null : property.getValue();
	}

	private static DateTime utc(Date date) {
		DateTime time = new DateTime(date);
		// Switching to UTC makes the value print in UTC form, ending in Z, rather than in a local
		// zone.
		time.setUtc(true);
		return time;
	}
}
