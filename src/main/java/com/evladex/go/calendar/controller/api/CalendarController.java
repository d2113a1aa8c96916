/*
 * Handles the signed-in user's own calendars: listing, creating, updating, moving, deleting and
 * fetching them. Every call forwards the session user id with the request data to
 * CalendarWebService. Each endpoint catches only the service exceptions it expects and rethrows
 * them as NotFoundException, BadRequestException or UnauthorizedException. Only update runs
 * CalendarModelValidator, through validate, before the service is called; create checks for an
 * empty name and nothing else.
 */
package com.evladex.go.calendar.controller.api;

import com.evladex.go.calendar.domain.model.CalendarModel;
import com.evladex.go.calendar.domain.model.PermissionModel;
import com.evladex.go.calendar.exception.CalendarAuthorizationException;
import com.evladex.go.calendar.exception.CalendarLinkAuthorizationException;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.exception.NotFoundFollowLinkException;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.calendar.validator.CalendarModelValidator;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.exception.InvalidMoveSequenceException;
import com.evladex.go.core.exception.NotFoundUserException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 캘린더 관리 controller (My Calendar).
 */
@Controller
public class CalendarController extends ApiController {


    @Autowired
    private CalendarWebService calendarWebService;

    @ResponseBody
    @RequestMapping(value = "/calendar/user/{userId}/calendar", method = RequestMethod.GET)
    public ResponseWrapper<List<CalendarModel>> list(@PathVariable("userId") Long userId) {
        List<CalendarModel> list = null;
        try {
            // The session user id goes first and the path userId second. A NotFoundUserException
            // from the service is reported as NotFoundException.
            list = calendarWebService.getList(getSessionUserId(), userId);
        } catch (NotFoundUserException e) {
            throw new NotFoundException(e);
        }

        return buildResponse(list);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar", method = RequestMethod.POST)
    public ResponseWrapper<CalendarModel> create(@RequestBody final CalendarModel model) {
        CalendarModel created = null;
        // An empty name is refused before the service is called. Any exception the service raises
        // afterwards, checked or not, is reported as BadRequestException.
        if (StringUtil.isEmpty(model.getName())) {
            throw new BadRequestException();
        }

        try {
            created = calendarWebService.create(getSessionUserId(), model);
        } catch (Exception e) {
            throw new BadRequestException(e);
        }

        return buildResponse(created);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/{calendarId}", method = RequestMethod.PUT)
    public ResponseWrapper<CalendarModel> update(@PathVariable("calendarId") Long calendarId, @RequestBody final CalendarModel model) {
        // Validation runs before the service, so a model that fails CalendarModelValidator is
        // refused with its binding errors and never reaches update.
        validate(model);

        CalendarModel updated = null;
        try {
            updated = calendarWebService.update(getSessionUserId(), model);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        }

        return buildResponse(updated);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/{calendarId}/move", method = RequestMethod.PUT)
    public ResponseWrapper<CalendarModel> move(@PathVariable("calendarId") Long calendarId, @RequestBody final CalendarModel model) {
        CalendarModel moved;
        try {
            // Two failure kinds are kept apart: an unknown calendar becomes NotFoundException, and
            // an invalid position becomes BadRequestException.
            moved = calendarWebService.move(getSessionUserId(), model);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (InvalidMoveSequenceException e) {
            throw new BadRequestException(e);
        }

        return buildResponse(moved);
    }

    /**
     * Spring adds the missing leading slash, so this maps PUT /calendar/move. That literal path is
     * preferred over the /calendar/{calendarId} pattern used by update.
     */
    @ResponseBody
    @RequestMapping(value = "calendar/move", method = RequestMethod.PUT)
    public ResponseWrapper<List<CalendarModel>> calendarBulkMove(@RequestBody final IdListRequest myCalendarIds) {
        try {
            return buildResponse(calendarWebService.bulkMove(getSessionUserId(), myCalendarIds.getIds()));
        } catch (CalendarLinkAuthorizationException e) {
            throw new UnauthorizedException(e);
        } catch (NotFoundFollowLinkException e) {
            throw new NotFoundException(e);
        } catch (InvalidMoveSequenceException e) {
            // Unlike move, the bad-request error here carries the INVALID_MOVE_SEQUENCE message
            // key.
            throw new BadRequestException(ExceptionMessageKey.INVALID_MOVE_SEQUENCE, e);
        }
    }

    /**
     * 캘린더를 삭제 한다. 권한이 없는 사용자가 시도 하는 경우 삭제할 수 없다.
     *
     * @param calendarId 캘린더 아이디
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/{calendarId}", method = RequestMethod.DELETE)
    public Response delete(@PathVariable("calendarId") Long calendarId) {
        try {
            // An unknown calendar gives NotFoundException, and a CalendarAuthorizationException
            // from the service gives UnauthorizedException.
            calendarWebService.delete(getSessionUserId(), calendarId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
        return buildOkResponse();
    }


    @ResponseBody
    @RequestMapping(value = "/calendar", method = RequestMethod.DELETE)
    public Response delete(@RequestBody IdListRequest calendarIds) {
        try {
            // Only CalendarAuthorizationException is translated here; any other exception from
            // bulkDelete propagates unchanged.
            calendarWebService.bulkDelete(getSessionUserId(), calendarIds.getIds());
        } catch (CalendarAuthorizationException e) {
            throw new UnauthorizedException(e);
        }
        return buildOkResponse();
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/{calendarId}", method = RequestMethod.GET)
    public Response show(@PathVariable("calendarId") Long calendarId) {
        try {
            // The fetched calendar is discarded and the body is a bare OK. This endpoint therefore
            // only reports whether get succeeds for the session user, with
            // NotFoundCalendarException becoming NotFoundException.
            calendarWebService.get(getSessionUserId(), calendarId);
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        }
        return buildOkResponse();
    }

    /**
     * 사용자의 캘린더 권한 모델을 반환한다. 항상 읽기 권한만 설정된다.
     *
     * @param userId 사용자 아이디
     * @return 캘린더 권한 모델
     */
    @ResponseBody
    @Deprecated
    @RequestMapping(value = "/calendar/permission/user/{userId}/calendar", method = RequestMethod.GET)
    public ResponseWrapper<PermissionModel> listPermission(@PathVariable("userId") Long userId) {
        PermissionModel permission = new PermissionModel();
        permission.setRead(true);

        return buildResponse(permission);
    }

    /**
     * A new CalendarModelValidator is made on each call. Its errors gather in a BindException
     * under the object name calendar. When any exist, the exception's message and the exception
     * itself are wrapped in a BadRequestException.
     */
    private void validate(CalendarModel calendarModel) {
        CalendarModelValidator validator = new CalendarModelValidator();
        BindException errors = new BindException(calendarModel, "calendar");
        validator.validate(calendarModel, errors);
        if (errors.hasErrors()) {
            throw new BadRequestException(errors.getMessage(), errors);
        }
    }
}
