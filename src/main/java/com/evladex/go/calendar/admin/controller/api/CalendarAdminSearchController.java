/*
 * Triggers rebuilds of the calendar search index over HTTP. Both GET endpoints hand the work to
 * the injected IndexImportService, one for every record and one bounded by a createdAt range. Each
 * answers with a plain OK response once the service call returns.
 */
package com.evladex.go.calendar.admin.controller.api;

import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.service.IndexImportService;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 캘린더 검색 색인 controller.
 */
@Controller
public class CalendarAdminSearchController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(CalendarAdminSearchController.class);

    /**
     * Injected by type; if several IndexImportService beans exist, Spring uses the field name
     * calendarIndexImportService to pick one.
     */
    @Autowired
    private IndexImportService calendarIndexImportService;

    /**
     * 캘린더 검색 색인 전체 import.
     *
     * @return Response
     */
    @RequestMapping(value = "/search/calendar/full-import", method = RequestMethod.GET)
    @ResponseBody
    public Response fullImportCalendar() {
        calendarIndexImportService.fullImport();

        return buildOkResponse();
    }

    @RequestMapping(value = "/search/calendar/full-import-with-createdAt", method = RequestMethod.GET)
    @ResponseBody
    public Response importWithcreatedAt(@RequestParam(value = "createdAtFrom", required = true) Date createdAtFrom,
            @RequestParam(value = "createdAtTo", required = true) Date createdAtTo) {
        // Both dates are required parameters, so a request lacking either is refused during
        // binding and never reaches this log line. The completion log below is written only if the
        // import returns without throwing.
        log.info("calendar reindexing with createdAt start = {} end = {}", createdAtFrom, createdAtTo);

        calendarIndexImportService.importWithCreatedAt(createdAtFrom, createdAtTo);

        log.info("calendar reindexing with createdAt complete.");
        return buildOkResponse();
    }
}
