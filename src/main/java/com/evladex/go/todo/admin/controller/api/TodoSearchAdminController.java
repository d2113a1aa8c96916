package com.evladex.go.todo.admin.controller.api;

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

@Controller
public class TodoSearchAdminController extends ApiController {
    private static final Logger log = LoggerFactory.getLogger(TodoSearchAdminController.class);

    /**
     * Injected by type; if several IndexImportService beans exist, Spring falls back to matching
     * this field name against the bean names.
     */
    @Autowired
    private IndexImportService todoIndexImportService;

    @RequestMapping(value ="/search/todo/full-import", method = RequestMethod.GET)
    @ResponseBody
    public Response fullImportTodo(@RequestParam(value ="offset", defaultValue ="50") int offset) {
        log.info("todo reindexing start.");
        todoIndexImportService.fullImport();
        log.info("todo reindexing complete.");
        return buildOkResponse();
    }

    /**
     * Both dates are required, so a request missing either one is rejected by Spring before this
     * method runs and no import starts.
     */
    @RequestMapping(value = "/search/todo/full-import-with-createdAt", method = RequestMethod.GET)
    @ResponseBody
    public Response importWithcreatedAt(
        @RequestParam(value = "createdAtFrom", required = true) Date createdAtFrom,
        @RequestParam(value = "createdAtTo", required = true) Date createdAtTo) {
        log.info("todo reindexing with createdAt start = {} end = {}", createdAtFrom, createdAtTo);
        todoIndexImportService.importWithCreatedAt(createdAtFrom, createdAtTo);
        log.info("todo reindexing with createdAt complete.");
        return buildOkResponse();
    }
}
