/*
 * Exposes server-side REST endpoints that create, read, update, delete and list calendar events,
 * each identifying the requester by an accountId query parameter. Every handler passes its path,
 * query and body values unchanged to the injected EventOpenApiService and returns that service's
 * result. The only logic of its own is translating the service's calendar and event exceptions
 * into the shared NotFoundException, UnauthorizedException and BadRequestException types. Any
 * exception not named in a catch clause propagates as thrown. Delete is the one handler that
 * builds its response itself, through the inherited buildOkResponse.
 */
package com.evladex.go.calendar.openapi2.controller.api;

import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.EventAuthorizationException;
import com.evladex.go.calendar.exception.InvalidInstanceDateException;
import com.evladex.go.calendar.exception.InvalidRecurrenceRule;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.exception.NotFoundEventException;
import com.evladex.go.calendar.openapi2.model.EventCreateV1Model;
import com.evladex.go.calendar.openapi2.model.EventUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.EventV1Model;
import com.evladex.go.calendar.openapi2.service.EventOpenApiService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.exception.InvalidArgumentException;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.openapi.model.Response;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@Api(tags = {"06.캘린더 - 서버용 일정 API"})
public class EventServerV1Controller extends OpenApi2V1Controller {

    // Sole collaborator, supplied through the Lombok-generated all-args constructor, so the
    // controller holds no other state.
    private final EventOpenApiService eventOpenApiService;

    @ApiOperation(value = "일정 등록", notes= "캘린더에 일정을 등록합니다.")
    @PostMapping("/server/calendar/{calendarId}/event")
    public EventV1Model eventCreate(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId,
            @ApiParam(value = "캘린더 id", required = true, example = "10") @PathVariable(value = "calendarId") Long calendarId,
            @RequestBody EventCreateV1Model eventModel
    ) {
        // Four exception types are mapped here. A missing calendar becomes NotFoundException with
        // a fixed message, and an authorization failure becomes UnauthorizedException with the
        // original as its cause.
        try {
            return eventOpenApiService.create(accountId, calendarId, eventModel);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidRecurrenceRule e) {
            // The recurrence-rule exception is passed whole to BadRequestException, while the
            // IllegalArgumentException below contributes only its message.
            throw new BadRequestException(e);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @ApiOperation(value = "일정 삭제", notes= "캘린더의 일정을 삭제합니다.")
    @DeleteMapping("/server/calendar/{calendarId}/event/{eventId}")
    public Response eventDelete(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId,
            @ApiParam(value = "캘린더 id", required = true, example = "10") @PathVariable(value = "calendarId") Long calendarId,
            @ApiParam(value = "일정 id", required = true, example = "10") @PathVariable(value = "eventId") String eventId,
            @ApiParam(value = "반복 일정을 삭제하려는 경우," +
                    "삭제하려는 일정 인스턴스 이후의 모든 일정을 지우는 것인지(after), " +
                    "특정 인스턴스에만 지우는 것인지(instance), " +
                    "혹은 모든 인스턴스를 지우는 것인지(all)의 여부") @RequestParam(value = "recurChangeType", required = false) String recurChangeType
    ) {
        // Unlike create, this handler maps a missing event separately from a missing calendar. It
        // catches the core InvalidArgumentException rather than IllegalArgumentException.
        try {
            // recurChangeType is optional and reaches the service as null when omitted. Its
            // parameter description names the values after, instance and all for recurring events.
            eventOpenApiService.delete(accountId, calendarId, eventId, recurChangeType);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (NotFoundEventException e) {
            throw new NotFoundException("일정을 찾을 수 없습니다.");
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidArgumentException e) {
            throw new BadRequestException(e.getMessage());
        }
        // Reached only when the service call returns without throwing. A caught exception is
        // rethrown, so the OK response is never built after a failure.
        return buildOkResponse();
    }

    @ApiOperation(value = "일정 조회", notes= "캘린더에서 eventId에 해당하는 일정의 상세 내용을 조회합니다.\n\n" +
            " 내 캘린더 뿐 아니라 다른 유저의 공개된 캘린더도 조회 가능합니다.")
    @GetMapping("/server/calendar/{calendarId}/event/{eventId}")
    public EventV1Model eventShow(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId,
            @ApiParam(value = "캘린더 id", required = true, example = "10") @PathVariable(value = "calendarId") Long calendarId,
            @ApiParam(value = "일정 id", required = true, example = "10") @PathVariable(value = "eventId") String eventId
    ) {
        // The catch clauses match delete's, except that an invalid instance date replaces the
        // argument error as the bad-request case.
        try {
            // eventId is a String, while calendarId is a Long, and both are forwarded without
            // parsing or validation here.
            return eventOpenApiService.get(accountId, calendarId, eventId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (NotFoundEventException e) {
            throw new NotFoundException("일정을 찾을 수 없습니다.");
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (InvalidInstanceDateException e) {
            throw new BadRequestException(e.getMessage());
        }
    }

    @ApiOperation(value = "일정 수정", notes= "캘린더에서 eventId에 해당하는 일정을 수정합니다.")
    @PutMapping("/server/calendar/{calendarId}/event/{eventId}")
    public EventV1Model eventUpdate(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId,
            @ApiParam(value = "수정할 캘린더 id", required = true, example = "10") @PathVariable(value = "calendarId") Long calendarId,
            @ApiParam(value = "수정할 일정 id", required = true, example = "10") @PathVariable(value = "eventId") String eventId,
            @ApiParam(value = "반복 일정을 수정하려는 경우," +
                    "수정하려는 일정 인스턴스 이후의 모든 일정을 수정하는 것인지(after), " +
                    "특정 인스턴스에만 수정하는 것인지(instance), " +
                    "혹은 모든 인스턴스를 수정하는 것인지(all)의 여부") @RequestParam(value = "recurChangeType", required = false) String recurChangeType,
            @RequestBody EventUpdateV1Model updateV1Model) {
        // The service takes the body before recurChangeType, the reverse of the order in which
        // this method declares them. Anyone changing either signature should keep the call
        // aligned.
        try {
            return eventOpenApiService.update(accountId, calendarId, eventId, updateV1Model, recurChangeType);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (NotFoundEventException e) {
            throw new NotFoundException("일정을 찾을 수 없습니다.");
        } catch (EventAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (IllegalArgumentException e) {
            // The service may report an invalid update through IllegalArgumentException; only its
            // message is carried into the bad-request response.
            throw new BadRequestException(e.getMessage());
        }
    }

    @ApiOperation(value = "일정 목록", notes= "캘린더 일정 목록을 조회합니다.\n\n" +
            " 캘린더에서 시작시간과 끝시간에 해당하는 모든 일정을 조회합니다.\n\n" +
            " 내 캘린더 뿐 아니라 다른 유저의 공개된 캘린더도 조회 가능합니다.")
    @GetMapping("/server/calendar/event")
    public List<EventV1Model> eventList(
            @ApiParam(value = "요청자 ID", required = true) @RequestParam(value = "accountId") Long accountId,
            @ApiParam(value = "조회하려는 캘린더 ids", required = true) @RequestParam List<Long> calendarIds,
            @ApiParam(value = "조회하려는 시작시간", example = "2021-06-01 00:00") @RequestParam(value = "timeMin") String timeMin,
            @ApiParam(value = "조회하려는 끝시간", example = "2021-06-30 23:59") @RequestParam(value = "timeMax") String timeMax
    ) {
        // This is the only handler that maps CalendarAuthorizationException instead of
        // EventAuthorizationException. It maps no not-found cases, so any such exception from the
        // service propagates as thrown.
        try {
            // timeMin and timeMax are passed as raw strings; their parameter examples use the form
            // 2021-06-01 00:00. Parsing, and the IllegalArgumentException it may raise, happen
            // inside the service.
            return eventOpenApiService.list(accountId, calendarIds, timeMin, timeMax);
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (IllegalArgumentException e) {
            // A malformed time string or other argument error from the service is reported as a
            // bad request, carrying only its message.
            throw new BadRequestException(e.getMessage());
        }
    }
}
