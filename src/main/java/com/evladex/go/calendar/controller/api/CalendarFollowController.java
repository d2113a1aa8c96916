/*
 * Serves the REST endpoints for follow links between calendars and users, in two groups:
 * followers, who follow the session user's calendars, and feeds, the calendars the session user
 * follows. Almost every handler reads the session user id from ApiController and passes it to
 * CalendarFollowWebService with the request data, so that service works out ownership and does the
 * work. Each handler turns the service's checked exceptions into web exceptions in the same way:
 * authorization failures become UnauthorizedException, missing calendars, links or users become
 * NotFoundException, and invalid move sequences become BadRequestException. Results are wrapped by
 * buildResponse, and handlers with nothing to return use buildOkResponse. The injected service is
 * the only state the handlers share.
 */
package com.evladex.go.calendar.controller.api;

import com.evladex.go.calendar.domain.model.FollowLinkModel;
import com.evladex.go.calendar.exception.CalendarLinkAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.exception.NotFoundFollowLinkException;
import com.evladex.go.calendar.service.CalendarFollowWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.PageUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.InvalidMoveSequenceException;
import com.evladex.go.core.exception.NotFoundUserException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CalendarFollowController extends ApiController {

	/**
	 * Used when the caller leaves out page, offset, direction or sort. Annotation defaults must be
	 * String constants, and Spring converts "0" and "50" to the int parameters.
	 */
	private static final String DEFAULT_PAGE = "0";
	private static final String DEFAULT_OFFSET = "50";
	private static final String DEFAULT_DIRECTION = "asc";
	/**
	 * Followers are sorted by state, ascending, unless the caller asks for another order.
	 */
	private static final String DEFAULT_FOLLOWER_SORT = "state";

	@Autowired
	private CalendarFollowWebService followWebService;

	@RequestMapping(value = "calendar/follower", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<FollowLinkModel>> followerList(
			@RequestParam(value = "page", required = false, defaultValue = DEFAULT_PAGE) int page,
			@RequestParam(value = "offset", required = false, defaultValue = DEFAULT_OFFSET) int offset,
			@RequestParam(value = "sort", required = false, defaultValue = DEFAULT_FOLLOWER_SORT) String sort,
			@RequestParam(value = "direction", required = false, defaultValue = DEFAULT_DIRECTION) String direction) {

		// Only one sort field and one direction can be given here, while feedList accepts several
		// sort entries.
		PageRequest pageRequest = PageUtil.createPage(page, offset, direction, sort);
		PageModel<FollowLinkModel> resultPage;
		try {
			// Loads one page of the session user's followers; the page model is then sent back as
			// a list.
			resultPage = followWebService.getFollowerPage(getSessionUserId(), pageRequest);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundCalendarException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(resultPage);
	}

	@RequestMapping(value = "calendar/follower/{followerId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<FollowLinkModel> follower(@PathVariable("followerId") Long followerId) {
		FollowLinkModel follower;
		try {
			// Fetches a single follow link by the id in the path.
			follower = followWebService.getFollower(followerId);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundCalendarException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(follower);
	}

	@RequestMapping(value = "calendar/follower/{followerId}/block", method = RequestMethod.POST)
	@ResponseBody
	public Response block(@PathVariable("followerId") Long followLinkId) {
		try {
			// Blocks the follow link for the session user; an unknown link id gives 404 and a link
			// the user may not manage gives 401.
			followWebService.block(getSessionUserId(), followLinkId);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		}
		return buildOkResponse();
	}

	@RequestMapping(value = "calendar/follower", method = RequestMethod.DELETE)
	@ResponseBody
	public Response bulkBlock(@RequestBody IdListRequest requestIds) {
		try {
			// Ids come from the JSON body, so many links can be blocked in one DELETE. A
			// NotFoundFollowLinkException from the service gives a 404.
			followWebService.bulkBlock(getSessionUserId(), requestIds.getIds());
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		}
		return buildOkResponse();
	}

	@RequestMapping(value = "calendar/follower/{followerId}/accept", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<FollowLinkModel> accept(@PathVariable("followerId") Long followLinkId) {
		FollowLinkModel accepted;
		try {
			// Accepts a pending follow and returns the link as the service saved it.
			accepted = followWebService.accept(getSessionUserId(), followLinkId);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(accepted);
	}

	@RequestMapping(value = "calendar/feed", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<FollowLinkModel>> feedList(
			@RequestParam(value = "page", required = false, defaultValue = DEFAULT_PAGE) int page,
			@RequestParam(value = "offset", required = false, defaultValue = DEFAULT_OFFSET) int offset,
			@RequestParam(value = "sort", required = false, defaultValue = "state desc, settingDate asc") List<String> sorts) {

		// The comma-separated default is split into two entries, "state desc" and "settingDate
		// asc", and PageUtil combines them into one Sort, so several keys can each have their own
		// direction.
		Sort sort = PageUtil.createSortInstance(sorts);
		// Offset is used as the page size: with page=2 and offset=50, the page holds items 100 to
		// 149 counting from zero.
		PageRequest pageRequest = new PageRequest(page, offset, sort);

		try {
			// The call sits inside the try, so exceptions thrown while building the feed page are
			// translated as well.
			return buildResponse(followWebService.getFeedPage(getSessionUserId(), pageRequest));
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundUserException e) {
			throw new NotFoundException(e);
		}
	}

	@RequestMapping(value = "calendar/feed", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<FollowLinkModel> follow(@RequestParam("calendarId") Long calendarId) {
		FollowLinkModel created;
		try {
			// Creates a link from the session user to the calendar named in the calendarId query
			// parameter and returns it.
			created = followWebService.follow(getSessionUserId(), calendarId);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundCalendarException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(created);
	}

	@RequestMapping(value = "calendar/user/feed", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<FollowLinkModel>>  followAllUsersCalendars(@RequestBody IdListRequest userIds) {
		List<FollowLinkModel> createdLinks;
		try {
			// Follows the calendars of each user id in the body and returns every link that was
			// created.
			createdLinks = followWebService.followAllUsersCalendars(getSessionUserId(), userIds.getIds());
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundCalendarException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(createdLinks);
	}

	@RequestMapping(value = "calendar/feed/department", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<List<FollowLinkModel>> followDepartmentCalendars(@RequestParam("userId") Long userId) {
		List<FollowLinkModel> createdLinks;
		try {
			// Follows the calendars tied to the given user's department; an unknown user gives
			// 404.
			createdLinks = followWebService.followDepartmentCalendars(getSessionUserId(), userId);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundUserException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(createdLinks);
	}

	@RequestMapping(value = "calendar/feed/{feedId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response unfollow(@PathVariable("feedId") Long feedId) {
		try {
			// Removes one followed calendar from the session user's feed.
			followWebService.unfollow(getSessionUserId(), feedId);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		}
		return buildOkResponse();
	}

	@RequestMapping(value = "calendar/feed", method = RequestMethod.DELETE)
	@ResponseBody
	public Response bulkUnfollow(@RequestBody IdListRequest feedIds) {
		try {
			// Same as unfollow, but for every feed id in the body.
			followWebService.bulkUnfollow(getSessionUserId(), feedIds.getIds());
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		}
		return buildOkResponse();
	}

	@RequestMapping(value = "calendar/feed/{feedId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<FollowLinkModel> updateFeed(@PathVariable("feedId") Long feedId,
			@RequestBody FollowLinkModel linkModel) {

		FollowLinkModel updated;
		try {
			// The changes come from the JSON body model, which the service checks against the
			// session user.
			updated = followWebService.updateFeed(getSessionUserId(), linkModel);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		}
		return buildResponse(updated);
	}

	@RequestMapping(value = "calendar/feed/{feedId}/move", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<FollowLinkModel> moveFeed(@PathVariable("feedId") Long feedId,
			@RequestBody int newSequence) {
		FollowLinkModel moved;
		try {
			// The new position is the raw JSON integer body. If the service rejects the position,
			// the client gets 400 with the INVALID_MOVE_SEQUENCE message key instead of a generic
			// error.
			moved = followWebService.moveFeed(getSessionUserId(), feedId, newSequence);
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		} catch (InvalidMoveSequenceException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_MOVE_SEQUENCE, e);
		}
		return buildResponse(moved);
	}

	@RequestMapping(value = "calendar/feed/move", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<List<FollowLinkModel>> bulkMoveFeed(@RequestBody IdListRequest feedIds) {
		try {
			// Feed ids are passed in the order they arrive in the body; the service returns the
			// reordered links, and it rejects a bad sequence with 400.
			return buildResponse(followWebService.bulkMoveFeed(getSessionUserId(), feedIds.getIds()));
		} catch (CalendarLinkAuthorizationException e) {
			throw new UnauthorizedException(e);
		} catch (NotFoundFollowLinkException e) {
			throw new NotFoundException(e);
		} catch (InvalidMoveSequenceException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_MOVE_SEQUENCE, e);
		}
	}

}
