/*
 * Keeps follow links between a follower and another user's calendar, each with an owner, a state,
 * a colour and a place among the follower's feeds. Owner-side calls (block, accept) go through
 * setState, which lets only the link's owner change it. Unfollow, colouring and moving go through
 * getFeed, which lets only the follower touch the link. Both start from getLink, which turns a
 * missing id into NotFoundFollowLinkException. A new follow is appended at the count of the
 * follower's feeds, and CalendarWebService's moveTo and reorder renumber the whole list 0..n-1.
 */
package com.evladex.go.calendar.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.calendar.domain.Calendar;
import com.evladex.go.calendar.domain.FollowLink;
import com.evladex.go.calendar.domain.model.FollowLinkModel;
import com.evladex.go.calendar.exception.CalendarLinkAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundFollowLinkException;
import com.evladex.go.calendar.repository.CalendarRepository;
import com.evladex.go.calendar.repository.FollowLinkRepository;
import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.repository.DeptMemberRepository;
import com.evladex.go.todo.service.TodoWebService;

/**
 * Follows of colleagues' calendars. A follow waits until the calendar's owner accepts it; then
 * the follower reads the calendar's events. The owner blocks a follower; the follower orders,
 * colours and drops his feeds.
 */
@Service
@Transactional
public class CalendarFollowWebService {

	@Autowired private FollowLinkRepository followLinkRepository;
	@Autowired private CalendarRepository calendarRepository;
	@Autowired private CalendarWebService calendarWebService;
	@Autowired private DeptMemberRepository deptMemberRepository;

	/** The follows of the user's calendars. */
	@Transactional(readOnly = true)
	public PageModel<FollowLinkModel> getFollowerPage(Long actorId, Pageable pageable) {
		// Pages the links whose owner is the actor, that is everyone following one of his
		// calendars, whatever the link's state.
		return TodoWebService.toPageModel(followLinkRepository.findByOwnerId(actorId, pageable), this::toModel);
	}

	@Transactional(readOnly = true)
	public FollowLinkModel getFollower(Long followLinkId) {
		return toModel(getLink(followLinkId));
	}

	public void block(Long actorId, Long followLinkId) {
		// Only the owner of the followed calendar may block. The link stays in place with state
		// BLOCK, so a later follow by the same user gets this link back rather than a new one.
		setState(actorId, followLinkId, FollowLink.State.BLOCK);
	}

	public void bulkBlock(Long actorId, List<Long> followLinkIds) {
		// Blocks in list order; the first id that is missing or not the actor's throws, and the
		// ids after it are not reached.
		followLinkIds.forEach(id -> block(actorId, id));
	}

	public FollowLinkModel accept(Long actorId, Long followLinkId) {
		// ACCEPT is the state that canRead in CalendarWebService looks for before letting a
		// follower read the calendar.
		return toModel(setState(actorId, followLinkId, FollowLink.State.ACCEPT));
	}

	/** The user's feeds: the calendars he follows. */
	@Transactional(readOnly = true)
	public PageModel<FollowLinkModel> getFeedPage(Long actorId, Pageable pageable) {
		// Called only for its check: an unknown actor raises NotFoundUserException before the
		// query.
		calendarWebService.getUser(actorId);
		return TodoWebService.toPageModel(followLinkRepository.findByFollowerId(actorId, pageable), this::toModel);
	}

	/** Follows a colleague's calendar (waiting for his acceptance); the follow he has, if any. */
	public FollowLinkModel follow(Long actorId, Long calendarId) {
		Calendar calendar = calendarWebService.getCalendar(calendarId);
		// Refuses three cases: a calendar that is not of type USER, the actor's own calendar, and
		// a calendar of a company other than the actor's. getUser also throws for an unknown
		// actor.
		if (calendar.getType() != Calendar.Type.USER || actorId.equals(calendar.getOwnerId())
				|| !calendar.getCompanyId().equals(calendarWebService.getUser(actorId).getCompanyId())) {
			throw new CalendarLinkAuthorizationException("not a colleague's calendar: " + calendarId);
		}
		// An existing link for this calendar and follower is returned as it is, whatever its
		// state, so a second follow makes no duplicate and does not lift a block.
		FollowLink link = followLinkRepository.findByCalendarIdAndFollowerId(calendarId, actorId);
		if (link == null) {
			link = new FollowLink();
			link.setCalendarId(calendarId);
			link.setOwnerId(calendar.getOwnerId());
			link.setFollowerId(actorId);
			link.setColor(calendar.getColor());
			// The new feed goes last: with feeds at orders 0, 1 and 2 the count is 3, so it gets
			// 3.
			link.setSortOrder(followLinkRepository.findByFollowerIdOrderBySortOrderAscIdAsc(actorId).size());
			link = followLinkRepository.save(link);
		}
		return toModel(link);
	}

	/** Follows every calendar of each of the users. */
	public List<FollowLinkModel> followAllUsersCalendars(Long actorId, List<Long> userIds) {
		List<FollowLinkModel> links = new ArrayList<>();
		for (Long userId : userIds) {
			// Called for its side effect: a user with no default calendar gets one made here, so
			// it is among the calendars followed.
			calendarWebService.getDefaultCalendar(userId);
			// Each calendar goes through follow with all its checks, so a user of another company,
			// or the actor himself, makes follow throw and ends the loop.
			for (Calendar calendar : calendarRepository.findByOwnerIdOrderBySortOrderAscIdAsc(userId)) {
				links.add(follow(actorId, calendar.getId()));
			}
		}
		return links;
	}

	/** Follows the calendars of everyone in the departments of the user userId, but the follower's own. */
	public List<FollowLinkModel> followDepartmentCalendars(Long actorId, Long userId) {
		calendarWebService.getUser(userId);
		List<Long> deptIds = deptMemberRepository.findByUserId(userId).stream().map(DeptMember::getDeptId).collect(Collectors.toList());
		// The HashSet drops users who share several departments, and the actor is filtered out so
		// that follow never meets his own calendars. The set has no fixed order, hence the sort
		// below.
		List<Long> userIds = new ArrayList<>(new HashSet<>(deptIds.stream().flatMap(deptId -> deptMemberRepository.findByDeptId(deptId).stream())
				.map(DeptMember::getUserId).filter(id -> !id.equals(actorId)).collect(Collectors.toList())));
		// A null comparator sorts by natural order, so follows are made in ascending user id and
		// the new feeds get their sort orders in that order.
		userIds.sort(null);
		return followAllUsersCalendars(actorId, userIds);
	}

	public void unfollow(Long actorId, Long feedId) {
		followLinkRepository.delete(getFeed(actorId, feedId));
	}

	public void bulkUnfollow(Long actorId, List<Long> feedIds) {
		feedIds.forEach(id -> unfollow(actorId, id));
	}

	/** Sets the feed's colour. */
	public FollowLinkModel updateFeed(Long actorId, FollowLinkModel model) {
		FollowLink link = getFeed(actorId, model.getId());
		link.setColor(model.getColor());
		return toModel(link);
	}

	/** Puts the feed at the place newSequence of the user's feeds. */
	public FollowLinkModel moveFeed(Long actorId, Long feedId, int newSequence) {
		FollowLink link = getFeed(actorId, feedId);
		// Renumbers all of the actor's feeds 0..n-1 with this one at newSequence: feeds A, B, C
		// with C moved to 0 become C, A, B at 0, 1, 2. A place outside 0..n-1 raises
		// InvalidMoveSequenceException.
		CalendarWebService.moveTo(followLinkRepository.findByFollowerIdOrderBySortOrderAscIdAsc(actorId), link, newSequence, FollowLink::setSortOrder);
		return toModel(link);
	}

	/** Puts the user's feeds in the order of the ids (each of them once). */
	public List<FollowLinkModel> bulkMoveFeed(Long actorId, List<Long> feedIds) {
		// The ids must be exactly the actor's feed ids, each once, or InvalidMoveSequenceException
		// is raised; the feeds come back in the new order.
		return CalendarWebService.reorder(followLinkRepository.findByFollowerIdOrderBySortOrderAscIdAsc(actorId), FollowLink::getId,
				FollowLink::setSortOrder, feedIds).stream().map(this::toModel).collect(Collectors.toList());
	}

	private FollowLink setState(Long actorId, Long followLinkId, FollowLink.State state) {
		FollowLink link = getLink(followLinkId);
		if (!actorId.equals(link.getOwnerId())) {
			throw new CalendarLinkAuthorizationException("not a follower of the user's calendar: " + followLinkId);
		}
		link.setState(state);
		link.setSettingDate(new Date());
		return link;
	}

	private FollowLink getFeed(Long actorId, Long feedId) {
		FollowLink link = getLink(feedId);
		if (!actorId.equals(link.getFollowerId())) {
			throw new CalendarLinkAuthorizationException("not a feed of the user: " + feedId);
		}
		return link;
	}

	private FollowLink getLink(Long followLinkId) {
		// A null id is reported as not found without reaching the repository.
		FollowLink link = followLinkId == null ? null : followLinkRepository.findOne(followLinkId);
		if (link == null) {
			throw new NotFoundFollowLinkException("no follow link " + followLinkId);
		}
		return link;
	}

	private FollowLinkModel toModel(FollowLink link) {
		FollowLinkModel model = new FollowLinkModel();
		model.setId(link.getId());
		model.setCalendarId(link.getCalendarId());
		// If the calendar is gone, the name is left null and the model is still built.
		Calendar calendar = calendarRepository.findOne(link.getCalendarId());
		model.setCalendarName(calendar == null ? null : calendar.getName());
		model.setOwner(calendarWebService.toUserModel(link.getOwnerId()));
		model.setFollower(calendarWebService.toUserModel(link.getFollowerId()));
		model.setState(link.getState().name());
		model.setColor(link.getColor());
		model.setSortOrder(link.getSortOrder());
		model.setSettingDate(link.getSettingDate());
		return model;
	}
}
