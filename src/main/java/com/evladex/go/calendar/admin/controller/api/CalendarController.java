/*
 * Serves the admin screens for company-wide holidays and company calendars. Holiday endpoints pass
 * the session user and company ids to EventAdminWebService and turn its ParseException into
 * BadRequestException. They record an audit entry through AuditManagerForAdmin only after the
 * service call succeeds, so a failed request leaves no audit record. Calendar endpoints pass the
 * session company id to CalendarWebService and return its models through the base controller's
 * response builders.
 */
package com.evladex.go.calendar.admin.controller.api;

import com.evladex.go.calendar.domain.model.AdminEventModel;
import com.evladex.go.calendar.domain.model.CompanyCalendarModel;
import com.evladex.go.calendar.domain.model.EventCsvModel;
import com.evladex.go.calendar.exception.NotFoundCalendarException;
import com.evladex.go.calendar.service.CalendarWebService;
import com.evladex.go.calendar.service.EventAdminWebService;
import com.evladex.go.calendar.service.EventService;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.IdListRequest;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.exception.ParseException;
import com.evladex.go.core.service.AuditManagerForAdmin;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 어드민 > 캘린더 관리 controller.
 *
 */
@Controller
public class CalendarController extends ApiController {

    /**
     * Column list handed to buildCsvData together with the holiday rows in downloadHolidays.
     */
    private static final String[] FIELDS = CsvFieldConstants.ADMIN_CALENDAR_HOLIDAY_DOWNLOAD;

    /**
     * Passed as the file name argument of buildCsvData in downloadHolidays.
     */
    private static final String CSV_FILENAME = "admin.calendar.holiday.download.filename";

    /**
     * Defaults shared by the list and download endpoints. A request with neither sort nor
     * direction is handled as sort=date, direction=asc, so both views come out in the same order
     * unless the caller overrides them.
     */
    private static final String DEFAULT_HOLIDAY_SORT = "date";

    private static final String DEFAULT_DIRECTION = "asc";

    @Autowired
    private EventService eventService;

    @Autowired
    private EventAdminWebService eventAdminWebService;

    @Autowired
    private AuditManagerForAdmin auditManager;

    @Autowired
    private CalendarWebService calendarWebService;

    @ResponseBody
    @RequestMapping(value = "/calendar/holiday", method = RequestMethod.GET)
    public ResponseWrapper<List<AdminEventModel>> getHolidays(@RequestParam(value = "sort", required = false, defaultValue = DEFAULT_HOLIDAY_SORT) final String sort,
            @RequestParam(value = "direction", required = false, defaultValue = DEFAULT_DIRECTION) final String direction) {
        // Starts as null only so it can be assigned inside the try; on a ParseException the method
        // throws before the variable is read.
        List<AdminEventModel> holidays = null;

        try {
            holidays = eventAdminWebService.getAnniversaryAndHolidayEvents(getSessionUserId(), getSessionCompanyId(), sort, direction);
        } catch (ParseException e) {
            throw new BadRequestException(e);
        }
        // The audit runs after the list is fetched, so a request rejected for a ParseException is
        // not recorded as a view.
        auditManager.auditGetCalendarHolidayList(getSessionUser());
        return buildResponse(holidays);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/holiday/download", method = RequestMethod.GET, produces = {"text/csv", "application/json"})
    public CsvResponse downloadHolidays(@RequestParam(value = "sort", required = false, defaultValue = DEFAULT_HOLIDAY_SORT) final String sort,
            @RequestParam(value = "direction", required = false, defaultValue = DEFAULT_DIRECTION) final String direction) {

        List<EventCsvModel> csv = null;
        try {
            csv = eventAdminWebService.getHolidayListForCSVDownload(getSessionUserId(), getSessionCompanyId(), sort, direction);
        } catch (ParseException e) {
            throw new BadRequestException(e);
        }
        auditManager.auditDownloadCalendarHolidayList(getSessionUser());
        // The raw List cast lets the List<EventCsvModel> be passed to buildCsvData alongside the
        // filename key and FIELDS.
        return buildCsvData((List) csv, CSV_FILENAME, FIELDS);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/holiday", method = RequestMethod.POST)
    public ResponseWrapper<AdminEventModel> createHoliday(@RequestBody final AdminEventModel model) {

        AdminEventModel holiday = null;
        try {
            holiday = eventAdminWebService.createHoliday(getSessionUserId(), getSessionCompanyId(), model);
        } catch (ParseException e) {
            throw new BadRequestException(e);
        }

        // The audit names the summary of the holiday returned by createHoliday, not the summary
        // sent in the request body.
        auditManager.auditAddCalendarHoliday(getSessionUser(), holiday.getSummary());
        return buildResponse(holiday);
    }

    @ResponseBody
    @RequestMapping(value = "/calendar/holiday", method = RequestMethod.DELETE)
    public Response bulkDelete(@RequestBody final IdListRequest requestIds) {

        String eventSummary = null;
        // count leaves out the first id, whose summary is audited by name. An empty id list is a
        // bad request, refused before anything is deleted.
        if (requestIds.getIds().isEmpty()) {
            throw new BadRequestException();
        }
        int count = requestIds.getIds().size() - 1;
        try {
            // The first id's summary is read before deleteHolidays runs, so it is taken while the
            // event still exists. If that lookup throws NotFoundCalendarException, nothing has
            // been deleted yet. For ids [7, 9, 12], the audit gets event 7's summary and a count
            // of 2.
            eventSummary = eventService.get(requestIds.getIds().get(0)).getSummary();
            eventAdminWebService.deleteHolidays(getSessionCompanyId(), requestIds.getIds());
        } catch (NotFoundCalendarException e) {
            throw new NotFoundException(e);
        }

        // Reached only when both the summary lookup and the delete finished without
        // NotFoundCalendarException.
        auditManager.auditDeletCalendarHoliday(getSessionUser(), eventSummary, count);
        return buildOkResponse();
    }

    /**
     * 회사 전사 캘린더를 생성한다.
     *
     * @param model 회사 사용자를 위한 캘린더 표시 모델
     */
    @ResponseBody
    @RequestMapping(value = "/calendar", method = RequestMethod.POST)
    public ResponseWrapper<CompanyCalendarModel> createByCompany(@RequestBody final CompanyCalendarModel model) {

        // A model whose name StringUtil.isEmpty reports as empty is refused before the service is
        // called.
        if (StringUtil.isEmpty(model.getName())) {
            throw new BadRequestException();
        }

        CompanyCalendarModel created;
        try {
            created = calendarWebService.createByCompany(getSessionCompanyId(), model);
        } catch (Exception e) {
            // Every exception from createByCompany, checked or unchecked, is reported as a
            // BadRequestException carrying the cause.
            throw new BadRequestException(e);
        }

        return buildResponse(created);
    }

    /**
     * 회사 전사 캘린더를 불러온다.
     *
     * @param calendarId 회사 전사 캘린더 아이디
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/{id}", method = RequestMethod.GET)
    public ResponseWrapper<CompanyCalendarModel> getByCompany(@PathVariable("id") final Long calendarId) {
        CompanyCalendarModel model = calendarWebService.getCompanyCalendar(getSessionCompanyId(), calendarId);
        return buildResponse(model);
    }

    /**
     * 회사 전사 캘린더를 수정한다.
     *
     * @param calendarId 회사 전사 캘린더 아이디
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/{id}", method = RequestMethod.PUT)
    public ResponseWrapper<CompanyCalendarModel> getByCompany(@PathVariable("id") final Long calendarId, @RequestBody final CompanyCalendarModel updateModel) {
        // The returned model is discarded. The call is made first so that any exception
        // getCompanyCalendar throws for this company and id stops the request before
        // updateCompanyCalendar runs.
        calendarWebService.getCompanyCalendar(getSessionCompanyId(), calendarId);
        CompanyCalendarModel model = calendarWebService.updateCompanyCalendar(calendarId, updateModel);
        return buildResponse(model);
    }

    /**
     * 전사 캘린더 목록을 조회한다.
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/list", method = RequestMethod.GET)
    public ResponseWrapper<List<CompanyCalendarModel>> getCompanyCalendars() {
        List<CompanyCalendarModel> companyCalendars = calendarWebService.getCompanyCalendars(getSessionCompanyId());
        return buildResponse(companyCalendars);
    }

    /**
     * 전사캘린더 순서를 변경한다.
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/sort", method = RequestMethod.PUT)
    public Response changeSort(@RequestBody IdsModel idsModel) {
        // The session company id is passed along with the id list, and the response carries no
        // data beyond OK.
        calendarWebService.changeSort(getSessionCompanyId(), idsModel);
        return buildOkResponse();
    }

    /**
     * 전사캘린더를 삭제한다.
     */
    @ResponseBody
    @RequestMapping(value = "/calendar/remove", method = RequestMethod.DELETE)
    public Response removeCalenders(@RequestBody IdsModel idsModel) {
        // Like changeSort, this takes the ids from an IdsModel body, passes the session company id
        // with them, and returns a bare OK response.
        calendarWebService.remove(getSessionCompanyId(), idsModel);
        return buildOkResponse();
    }

}
