/*
 * Serves calendar events over REST: single events, their action logs, ranged and daily lists,
 * today's events, create, update, move and delete, event comments with attachment download, yearly
 * holidays, and attendee schedules for a date. Each handler takes the session user from the
 * inherited getSessionUserId, hands it with path, query and body values to EventWebService or
 * DailyEventsWebService, and wraps the result with buildResponse or buildOkResponse. The
 * controller holds no state beyond its three injected collaborators. Checked service exceptions
 * are translated per handler into NotFoundException, UnauthorizedException or BadRequestException.
 * Two handlers catch every Exception and report all failures as one kind.
 */
package com.evladex.go.calendar.controller.api;

import com.evladex.go.calendar.domain.model.DailyEventsModel;
import com.evladex.go.calendar.domain.model.EventDailyScheduleModel;
import com.evladex.go.calendar.domain.model.EventModel;
import com.evladex.go.calendar.domain.model.MiniCalendarModel;
import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.EventAuthorizationException;
import com.evladex.go.calendar.exception.InvalidAttendeeException;
import com.evladex.go.calendar.exception.InvalidInstanceDateException;
import com.evladex.go.calendar.exception.InvalidRecurChangeTypeException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.exception.NotFoundEventException;
import com.evladex.go.calendar.service.DailyEventsWebService;
import com.evladex.go.calendar.service.EventWebService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.model.GoClientInfo;
import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.exception.InvalidIso8601Exception;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Session identity and response wrapping come from inherited ApiController helpers, so every
 * handler here only binds parameters, delegates and translates exceptions.
 */
@RestController
public class EventController extends ApiController {

    /**
     * Backs every handler except the two daily-list endpoints; the checked exceptions caught below
     * are what it reports for missing data, permission failures and invalid input.
     */
    @Autowired
    private EventWebService eventWebService;

    /**
     * Used only by downloadFile, and only after the service has resolved the attachment for the
     * session user.
     */
    @Autowired
    private AttachFileHelper attachFileHelper;

    /**
     * Backs the two daily-list endpoints; its methods throw no checked exceptions, so their
     * results go straight to buildResponse with no try block.
     */
    @Autowired
    private DailyEventsWebService dailyEventsWebService;

    /**
     * 일정을 조회한다.
     *
     * @param calendarId
     * @param eventId
     * @return
     */
    @GetMapping("/calendar/{calendarId}/event/{eventId}")
    public ResponseWrapper<EventModel> show(@PathVariable("calendarId") final Long calendarId, @PathVariable("eventId") final String eventId) {
        // An invalid instance date is reported as not found, alongside a missing calendar or
        // event; only EventAuthorizationException becomes UnauthorizedException.
        try {
            return buildResponse(eventWebService.get(getSessionUserId(), calendarId, eventId));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (InvalidInstanceDateException e) {
            throw new NotFoundException(e);
        } catch (NotFoundEventException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }

    /**
     * 일정의 로그를 가져온다.
     *
     * @param calendarId
     * @param eventId
     * @param page
     * @param offset
     * @return
     */
    @GetMapping(value = {"/calendar/{calendarId}/event/{eventId}/log"})
    public ResponseWrapper<List<ActionLogModel>> logList(@PathVariable("calendarId") final Long calendarId,
                                                         @PathVariable("eventId") final String eventId,
                                                         @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                         @RequestParam(value = "offset", required = false, defaultValue = "5") int offset) {

        // Declared outside the try so the response is built only after every service exception has
        // been translated; with neither parameter sent, page 0 and offset 5 are passed on.
        PageModel<ActionLogModel> logs;
        try {
            logs = eventWebService.getLogList(getSessionUserId(), calendarId, eventId, page, offset);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (NotFoundEventException e) {
            throw new NotFoundException(e);
        } catch (CalendarAuthorizationException e) {
            // Here the permission failure arrives as CalendarAuthorizationException, unlike show,
            // which catches EventAuthorizationException.
            throw new UnauthorizedException(e);
        }

        return buildResponse(logs);
    }

    /**
     * 내 캘린더에 대한 일별 리스트를 가져온다.
     *
     * @param clientInfo
     * @param year
     * @param month
     * @param addWeek
     * @return
     */
    @GetMapping(value = {"/calendar/user/me/event/daily"})
    public ResponseWrapper<MiniCalendarModel> dailyEventList(final GoClientInfo clientInfo,
                                                             @RequestParam(value = "year", required = true) final int year,
                                                             @RequestParam(value = "month", required = true) final int month,
                                                             @RequestParam(value = "addWeek", required = true, defaultValue = "1") final int addWeek) {

        // The offset is an Integer taken from the bound GoClientInfo, so it may be null; it is
        // passed through unchanged for the service to apply.
        Integer timeZoneOffset = clientInfo.getTimeZoneOffset();

        // Because addWeek has a defaultValue, Spring treats it as optional despite required =
        // true, so a request without addWeek reaches the service with 1.
        return buildResponse(dailyEventsWebService.getDailyListOfUser(getSessionUserId(), year, month, addWeek, timeZoneOffset));
    }

    /**
     * 특정 캘린더 리스트에 대한 일별 리스트를 가져온다.
     *
     * @param clientInfo
     * @param year
     * @param month
     * @param addWeek
     * @param calendarIds
     * @param includingAttendees
     * @return
     */
    @GetMapping(value = {"/calendar/event/daily"})
    public ResponseWrapper<List<DailyEventsModel>> dailyEventListOfCalendar(final GoClientInfo clientInfo,
                                                                            @RequestParam(value = "year", required = true) final int year,
                                                                            @RequestParam(value = "month", required = true) final int month,
                                                                            @RequestParam(value = "addWeek", required = true, defaultValue = "1") final int addWeek,
                                                                            @RequestParam(value = "calendarIds[]", required = true) final String[] calendarIds,
                                                                            @RequestParam(value = "includingAttendees", required = false, defaultValue = "false") final Boolean includingAttendees) {
        // Same time-zone handling as dailyEventList; includingAttendees becomes false when the
        // client omits it.
        Integer timeZoneOffset = clientInfo.getTimeZoneOffset();
        // Ids arrive as strings under the bracketed name calendarIds[], so a query with
        // calendarIds[]=3 and calendarIds[]=8 yields two strings, which transformToLong turns into
        // the List<Long> the service takes.
        List<Long> ids = CollectionUtil.transformToLong(calendarIds);
        // Year, month and addWeek come before the ids here, and the time-zone offset comes last;
        // nothing is caught because the service throws no checked exception.
        return buildResponse(dailyEventsWebService.getDailyListOfCalendar(getSessionUserId(), year, month, addWeek, ids, includingAttendees, timeZoneOffset));
    }


    /**
     * 특정 캘린더에 대한 목록을 조회한다.
     *
     * @param calendarId
     * @param timeMin
     * @param timeMax
     * @return
     */
    @GetMapping(value = {"/calendar/{calendarId}/event"})
    public ResponseWrapper<List<EventModel>> list(@PathVariable("calendarId") final Long calendarId,
                                                  @RequestParam(value = "timeMin", required = true) final String timeMin,
                                                  @RequestParam(value = "timeMax", required = true) final String timeMax) {
        try {
            // timeMin and timeMax stay raw strings; the service parses them, and a malformed value
            // surfaces as InvalidIso8601Exception, rethrown as BadRequestException with the
            // INVALID_ISO8601_FORMAT key.
            return buildResponse(eventWebService.getList(getSessionUserId(), calendarId, timeMin, timeMax));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidIso8601Exception e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ISO8601_FORMAT, e);
        }
    }

    /**
     * 특정 캘린더들에 대한 목록을 조회한다.
     *
     * @param calendarIds
     * @param timeMin
     * @param timeMax
     * @param includingAttendees
     * @return
     */
    @GetMapping(value = {"/calendar/event"})
    public ResponseWrapper<List<EventModel>> listByCalendarIds(@RequestParam(value = "calendarIds[]", required = true) final String[] calendarIds,
                                                               @RequestParam(value = "includingAttendees", required = false, defaultValue = "false") final Boolean includingAttendees,
                                                               @RequestParam(value = "timeMin", required = true) final String timeMin,
                                                               @RequestParam(value = "timeMax", required = true) final String timeMax) {
        try {
            // The conversion sits inside the try, but only the three listed service exceptions are
            // translated; any unchecked exception from it or the service propagates unchanged.
            List<Long> ids = CollectionUtil.transformToLong(calendarIds);
            // includingAttendees defaults to false, and the time bounds are validated by the
            // service exactly as in list.
            return buildResponse(eventWebService.getListByCalendarIds(getSessionUserId(), ids, timeMin, timeMax, includingAttendees));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidIso8601Exception e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_ISO8601_FORMAT, e);
        }
    }

    @GetMapping(value = {"/calendar/user/me/event/today"})
    public ResponseWrapper<List<EventModel>> todayList(@RequestParam(value = "page", required = false, defaultValue = "0") int page,
                                                       @RequestParam(value = "offset", required = false, defaultValue = "5") int offset) {
        // Unlike most handlers it also passes the session company id; page and offset default to 0
        // and 5 as in logList.
        return buildResponse(eventWebService.getTodayListOfUser(getSessionUserId(), getSessionCompanyId(), page, offset));
    }


    /**
     * 특정 캘린더에 일정을 추가한다.
     *
     * @param calendarId
     * @param eventModel
     * @return
     */
    @PostMapping("/calendar/{calendarId}/event")
    public ResponseWrapper<EventModel> create(@PathVariable("calendarId") final Long calendarId, @RequestBody final EventModel eventModel) {
        try {
            // The body's calendarId wins when set and the path value is only a fallback: with path
            // 7 and no calendarId in the body the service receives 7, while a body carrying 9
            // keeps 9.
            if (eventModel.getCalendarId() == null) {
                // Mutates the bound request body itself, so the model handed to the service
                // already carries the calendar id.
                eventModel.setCalendarId(calendarId);
            }
            return buildResponse(eventWebService.create(getSessionUserId(), eventModel));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidAttendeeException e) {
            // InvalidAttendeeException becomes a BadRequestException with no specific message key.
            throw new BadRequestException(e);
        }
    }

    /**
     * 내 캘린더에 이벤트를 추가한다.
     * <p>
     * [NOTE] path 로 calendarId 를 가지고 있지 않음을 유의바람.
     *
     * @param model
     * @return
     */
    @PostMapping("/calendar/me/event")
    public ResponseWrapper<EventModel> create(@RequestBody EventModel model) {
        try {
            // With no calendarId in the path, the body goes to the service as sent, including when
            // it carries no calendarId; this overload shares the Java name create and is told
            // apart only by its mapping.
            return buildResponse(eventWebService.create(getSessionUserId(), model));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidAttendeeException e) {
            throw new BadRequestException(e);
        }
    }

    /**
     * 일정을 수정한다.
     *
     * @param calendarId
     * @param eventId
     * @param recurChangeType
     * @param newModel
     * @return
     */
    @PutMapping("/calendar/{calendarId}/event/{eventId}")
    public ResponseWrapper<EventModel> update(@PathVariable("calendarId") final Long calendarId,
                                              @PathVariable("eventId") final String eventId,
                                              @RequestParam(value = "recurChangeType", required = false) final String recurChangeType,
                                              @RequestBody final EventModel newModel) {

        try {
            // recurChangeType is optional and reaches the service as null when omitted; the
            // calendar id comes from the path and the event data from the body.
            return buildResponse(eventWebService.update(getSessionUserId(), calendarId, newModel, recurChangeType));
        } catch (NotFoundCalendarException | InvalidInstanceDateException | NotFoundEventException e) {
            // One multi-catch covers the three not-found causes, with the same outcome show gives
            // them separately.
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidAttendeeException e) {
            throw new BadRequestException(e);
        } catch (InvalidRecurChangeTypeException e) {
            // Only an invalid recurChangeType gets the INVALID_RECUR_CHANGE_TYPE_PARAM key; an
            // attendee failure above gets a BadRequestException without one.
            throw new BadRequestException(ExceptionMessageKey.INVALID_RECUR_CHANGE_TYPE_PARAM, e);
        }
    }

    /**
     * 일정을 이동(수정)한다.
     *
     * @param calendarId
     * @param eventId
     * @param model
     * @return
     */
    @PutMapping("/calendar/{calendarId}/event/{eventId}/move")
    public ResponseWrapper<EventModel> move(@PathVariable("calendarId") final Long calendarId,
                                            @PathVariable("eventId") final String eventId,
                                            @RequestBody final EventModel model) {
        try {
            // Move takes no recurChangeType and no attendee check applies, so only not-found and
            // authorization failures are translated.
            return buildResponse(eventWebService.move(getSessionUserId(), calendarId, eventId, model));
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (NotFoundEventException e) {
            throw new NotFoundException(e);
        } catch (InvalidInstanceDateException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
    }

    /**
     * 일정을 삭제한다.
     *
     * @param calendarId
     * @param eventId
     * @param recurChangeType
     * @return
     */
    @DeleteMapping("/calendar/{calendarId}/event/{eventId}")
    public Response delete(@PathVariable("calendarId") final Long calendarId,
                           @PathVariable("eventId") final String eventId,
                           @RequestParam(value = "recurChangeType", required = false) final String recurChangeType) {

        try {
            // The service returns nothing here; buildOkResponse is reached only when it completes
            // without throwing.
            eventWebService.delete(getSessionUserId(), calendarId, eventId, recurChangeType);
        } catch (NotFoundEventException e) {
            throw new NotFoundException(e);
        } catch (InvalidInstanceDateException e) {
            throw new NotFoundException(e);
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (InvalidRecurChangeTypeException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_RECUR_CHANGE_TYPE_PARAM, e);
        } catch (InvalidArgumentException e) {
            // InvalidArgumentException maps to a plain BadRequestException, kept apart from the
            // recurChangeType case, which carries its own key.
            throw new BadRequestException(e);
        }

        return buildOkResponse();
    }

    /**
     * 코멘트를 추가한다.
     *
     * @param calendarId
     * @param eventId
     * @param commentModel
     * @return
     */
    @PostMapping("/calendar/{calendarId}/event/{eventId}/comment")
    public ResponseWrapper<CommentModel> addComment(@PathVariable("calendarId") final Long calendarId,
                                                    @PathVariable("eventId") final String eventId,
                                                    @RequestBody final CommentModel commentModel) {
        CommentModel comment;
        try {
            // buildResponse runs only on success; an IOException from the service is rethrown as
            // BadRequestException, and a permission failure arrives as
            // CalendarAuthorizationException.
            comment = eventWebService.addComment(getSessionUserId(), calendarId, eventId, commentModel);
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (IOException e) {
            throw new BadRequestException(e);
        }

        return buildResponse(comment);
    }

    /**
     * 코멘트를 수정한다.
     *
     * @param commentId
     * @param commentModel
     * @return
     */
    @PutMapping("/calendar/{calendarId}/event/{eventId}/comment/{commentId}")
    public ResponseWrapper<CommentModel> updateComment(@PathVariable("commentId") final Long commentId,
                                                       @RequestBody final CommentModel commentModel) {

        CommentModel comment;
        try {
            // The comment is found by commentId alone; the calendarId and eventId path segments
            // are matched for routing but neither bound nor passed on.
            comment = eventWebService.updateComment(getSessionUserId(), commentId, commentModel);
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (IOException e) {
            throw new BadRequestException(e);
        }
        return buildResponse(comment);
    }

    /**
     * 코멘트를 삭제한다.
     *
     * @param commentId
     * @return
     */
    @DeleteMapping("/calendar/{calendarId}/event/{eventId}/comment/{commentId}")
    public Response removeComment(@PathVariable("commentId") final Long commentId) {
        try {
            // As in updateComment, only the session user and commentId reach the service, and a
            // successful removal returns the generic ok response.
            eventWebService.removeComment(getSessionUserId(), commentId);
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
        return buildOkResponse();
    }

    @GetMapping("/calendar/{calendarId}/event/{eventId}/comment")
    public ResponseWrapper<List<CommentModel>> getComment(@PathVariable("calendarId") final Long calendarId,
                                                          @PathVariable("eventId") final String eventId) {

        List<CommentModel> comments;
        try {
            // The catch takes every Exception, so whatever the service throws, checked or
            // unchecked, is rethrown as UnauthorizedException.
            comments = eventWebService.getComments(getSessionUserId(), calendarId, eventId);
        } catch (Exception e) {
            throw new UnauthorizedException(e);
        }
        return buildResponse(comments);
    }

    /**
     * 코멘트의 첨부파일을 다운로드 한다.
     *
     * @param calendarId
     * @param eventId
     * @param commentId
     * @param attachId
     * @param request
     * @param response
     */
    @GetMapping("/calendar/{calendarId}/event/{eventId}/comment/{commentId}/download/{attachId}")
    public void downloadFile(@PathVariable("calendarId") final Long calendarId,
                             @PathVariable("eventId") final String eventId,
                             @PathVariable("commentId") final long commentId,
                             @PathVariable("attachId") final long attachId,
                             HttpServletRequest request, HttpServletResponse response) {
        try {
            // The lookup runs first with the session user and all four ids, so nothing is written
            // to the response unless the service resolves the attachment.
            AttachFile attachFile = eventWebService.getCommentAttachFile(getSessionUserId(), calendarId, eventId, commentId, attachId);
            // The file goes straight into the servlet response, which is why the method returns
            // void and builds no ResponseWrapper.
            attachFileHelper.downloadAttachFile(attachFile, request, response);
        } catch (Exception e) {
            // Any failure, from the lookup or from streaming, becomes NotFoundException with the
            // NOT_FOUND key.
            throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
        }
    }

    /**
     * 특정 년도의 기념일/휴일을 가져온다.
     *
     * @param year
     * @param request
     * @param response
     * @return
     */
    @GetMapping("/calendar/event/holiday/{year}")
    public ResponseWrapper<List<EventModel>> getHolidayEvents(@PathVariable("year") final int year,
                                                              HttpServletRequest request, HttpServletResponse response) {
        // Holidays for the year are fetched with both the session user and company id; there are
        // no checked exceptions to translate.
        return buildResponse(eventWebService.getHolidayEventModelsByYear(year, getSessionUserId(), getSessionCompanyId()));
    }

    @GetMapping("/calendar/attendees/schedules")
    public ResponseWrapper<List<EventDailyScheduleModel>> getEventsByDateAndUsers(@RequestParam("checkDate") final String checkDate,
                                                                                  @RequestParam("userIds") final List<Long> userIds) {

        // 한 번에 조회할 수 있는 사용자 수 제한
        if(userIds.size() > 50) {
            // The limit is checked before any service call: 50 ids are accepted, while 51 are
            // rejected with a BadRequestException that carries no message key.
            throw new BadRequestException();
        }

        // The service takes userIds before checkDate, the reverse of the parameter order here;
        // checkDate is passed on as the raw string.
        return buildResponse(eventWebService.getEventsByDateAndUsers(userIds, checkDate));
    }

}
