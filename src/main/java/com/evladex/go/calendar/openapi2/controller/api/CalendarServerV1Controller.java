/*
 * Exposes calendar REST endpoints under /server/calendar where the acting account is named by a
 * required accountId query parameter rather than taken from a token. Each handler forwards that
 * id, any path calendarId and the request body to CalendarOpenApiService. It returns the service's
 * model, or for deletes the inherited buildOkResponse result. Calendar-specific exceptions from
 * the service are rewritten into the common NotFound, Unauthorized and BadRequest exceptions. The
 * controller keeps no state beyond the injected service.
 */
package com.evladex.go.calendar.openapi2.controller.api;

import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.openapi2.model.CalendarUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.CalendarV1Model;
import com.evladex.go.calendar.openapi2.model.CompanyCalendarUpdateV1Model;
import com.evladex.go.calendar.openapi2.model.CompanyCalendarV1Model;
import com.evladex.go.calendar.openapi2.service.CalendarOpenApiService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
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

/**
 * The Swagger tag lists these accountId-based endpoints apart from the token-based
 * CalendarV1Controller, which shares the same service.
 */
@Api(tags = "06.캘린더 - 서버용 캘린더 API")
@RestController
@AllArgsConstructor
public class CalendarServerV1Controller extends OpenApi2V1Controller {

    /**
     * This is the only dependency; it is set through the Lombok-generated all-args constructor,
     * and every handler delegates to it.
     */
    private final CalendarOpenApiService calendarOpenApiService;

    @ApiOperation(value = "캘린더 목록 조회"
            , notes = "사용자의 캘린더와 읽기 권한을 가진 전사캘린더 목록을 조회합니다.")
    @GetMapping("/server/calendar/list")
    public List<CalendarV1Model> getCalendars(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId) {
        // There is no exception translation here, so whatever the service throws leaves the
        // controller unchanged.
        return this.calendarOpenApiService.getCalendars(accountId);
    }

    @ApiOperation(value = "내 캘린더 추가"
            , notes = "사용자의 내 캘린더를 추가합니다. (전사캘린더 제외)")
    @PostMapping("/server/calendar")
    public CalendarV1Model createCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                          @RequestBody CalendarUpdateV1Model model) {
        // Unlike updateCalendar, nothing is caught here, so an IllegalArgumentException from the
        // service is not turned into a BadRequestException.
        return this.calendarOpenApiService.createCalendar(accountId, model);
    }

    @ApiOperation(value = "내 캘린더 수정"
            , notes = "calendarId에 해당하는 사용자의 캘린더 정보를 수정합니다. (전사캘린더 제외)")
    @PutMapping("/server/calendar/{calendarId}")
    public CalendarV1Model updateCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                          @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId,
                                          @RequestBody CalendarUpdateV1Model model) {
        // A missing calendar becomes NotFoundException with a fixed message and no cause. A
        // permission failure becomes UnauthorizedException and keeps the original as cause.
        try {
            return this.calendarOpenApiService.updateCalendar(accountId, calendarId, model);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        } catch (IllegalArgumentException e) {
            // Only this handler and its counterpart in CalendarV1Controller catch
            // IllegalArgumentException. The original message and cause are dropped, so only the
            // INVALID_DATA key is carried on.
            throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
        }
    }

    @ApiOperation(value = "내 캘린더 삭제"
            , notes = "calendarId에 해당하는 사용자의 캘린더를 삭제합니다. (전사캘린더 제외)")
    @DeleteMapping("/server/calendar/{calendarId}")
    public Response deleteCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                   @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId) {
        // The service call returns nothing; success is signalled only by reaching buildOkResponse,
        // and either translated exception skips it.
        try {
            this.calendarOpenApiService.deleteCalendar(accountId, calendarId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }

        return buildOkResponse();
    }

    @ApiOperation(value = "전사 캘린더 목록 조회"
            , notes = "전사 캘린더 목록을 조회합니다.")
    @GetMapping("/server/calendar/company/list")
    public List<CompanyCalendarV1Model> getCompanyCalendars(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId) {
        // accountId is forwarded as given; the controller applies no filtering of its own to the
        // returned list.
        return this.calendarOpenApiService.getCompanyCalendars(accountId);
    }

    @ApiOperation(value = "전사 캘린더 추가"
            , notes = "전사 캘린더를 추가합니다.")
    @PostMapping("/server/calendar/company")
    public CompanyCalendarV1Model createCompanyCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                                        @RequestBody CompanyCalendarUpdateV1Model createModel) {
        // Only NotFoundCalendarException is translated for creation; any other exception from the
        // service propagates as thrown.
        try {
            return this.calendarOpenApiService.createCompanyCalendar(accountId, createModel);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        }
    }

    @ApiOperation(value = "전사 캘린더 수정"
            , notes = "전사 캘린더를 수정합니다.")
    @PutMapping("/server/calendar/company/{calendarId}")
    public CompanyCalendarV1Model updateCompanyCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                                        @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId,
                                                        @RequestBody CompanyCalendarUpdateV1Model createModel) {
        try {
            // This uses the same not-found and unauthorized mapping as updateCalendar, but has no
            // IllegalArgumentException-to-BadRequest case.
            return this.calendarOpenApiService.updateCompanyCalendar(accountId, calendarId, createModel);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }
    }

    @ApiOperation(value = "전사 캘린더 삭제"
            , notes = "전사 캘린더를 삭제합니다.")
    @DeleteMapping("/server/calendar/company/{calendarId}")
    public Response deleteCompanyCalendar(@RequestParam("accountId") @ApiParam(value = "요청자 ID", required = true) Long accountId,
                                                  @PathVariable("calendarId") @ApiParam(value = "캘린더 id", required = true, example = "10") Long calendarId) {
        try {
            // This mirrors deleteCalendar for company calendars: it translates the two service
            // failures and otherwise answers with the inherited OK response.
            this.calendarOpenApiService.deleteCompanyCalendar(accountId, calendarId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException("캘린더를 찾을 수 없습니다.");
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED, e);
        }

        return buildOkResponse();
    }

}
