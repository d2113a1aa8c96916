/*
 * Exposes the personal-calendar operations of the server controller under /calendar, but takes the
 * acting user from the TokenUser argument instead of a query parameter. @ApiIgnore keeps that
 * argument out of the generated Swagger docs. Each handler forwards tokenUser.getId(), with any
 * calendarId and body, to CalendarOpenApiService. It returns the service's model and rewrites
 * not-found, authorization and illegal-argument failures into the common exceptions. No
 * company-calendar endpoints are offered here.
 */
package com.evladex.go.calendar.openapi2.controller.api;

import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.openapi2.model.CalendarUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.CalendarV1Model;
import com.evladex.go.calendar.openapi2.service.CalendarOpenApiService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.openapi2.controller.api.OpenApi2V1Controller;
import com.evladex.go.oauth.domain.model.TokenUser;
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
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "06.캘린더 - 캘린더 API")
@RestController
@AllArgsConstructor
public class CalendarV1Controller extends OpenApi2V1Controller {

    /**
     * Injected through the Lombok all-args constructor and shared by all four handlers.
     */
    private final CalendarOpenApiService calendarOpenApiService;

    @ApiOperation(value = "캘린더 목록 조회"
            , notes = "사용자의 캘린더와 읽기 권한을 가진 전사캘린더 목록을 조회합니다.")
    @GetMapping(value = "/calendar/list")
    public List<CalendarV1Model> getCalendars(@ApiIgnore TokenUser tokenUser) {
        // tokenUser is dereferenced directly, so the handler relies on a TokenUser being supplied
        // for the request.
        return this.calendarOpenApiService.getCalendars(tokenUser.getId());
    }

    @ApiOperation(value = "내 캘린더 추가"
            , notes = "사용자의 캘린더를 추가합니다. (전사캘린더 제외)")
    @PostMapping(value = "/calendar")
    public CalendarV1Model createCalendar(@ApiIgnore TokenUser tokenUser, @RequestBody CalendarUpdateV1Model model) {
        // There is no try block, so service exceptions propagate as thrown, matching the server
        // controller's createCalendar.
        return this.calendarOpenApiService.createCalendar(tokenUser.getId(), model);
    }

    @ApiOperation(value = "내 캘린더 수정"
            , notes = "calendarId에 해당하는 사용자의 캘린더 정보를 수정합니다. (전사캘린더 제외)")
    @PutMapping(value = "/calendar/{calendarId}")
    public CalendarV1Model updateCalendar(@ApiIgnore TokenUser tokenUser,
                                          @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId,
                                          @RequestBody CalendarUpdateV1Model model) {
        // This uses the same mapping as the server-side updateCalendar. NotFoundException gets the
        // fixed text, UnauthorizedException keeps the cause, and BadRequestException carries
        // INVALID_DATA without the cause.
        try {
            return this.calendarOpenApiService.updateCalendar(tokenUser.getId(), calendarId, model);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
        }
    }

    @ApiOperation(value = "내 캘린더 삭제"
            , notes = "calendarId에 해당하는 사용자의 캘린더를 삭제합니다. (전사캘린더 제외)")
    @DeleteMapping(value = "/calendar/{calendarId}")
    public Response deleteCalendar(@ApiIgnore TokenUser tokenUser,
                                   @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId) {
        try {
            // The token user's id is passed as the acting account. If either exception is thrown,
            // the OK response below is never built.
            this.calendarOpenApiService.deleteCalendar(tokenUser.getId(), calendarId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }

        return buildOkResponse();
    }
}
