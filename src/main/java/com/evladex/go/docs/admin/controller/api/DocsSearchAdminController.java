/*
 * Exposes two admin GET endpoints that rebuild the document search index through
 * IndexImportService: one reindexes everything, the other only documents created within a given
 * date range. Both run the import inside the request and return an OK response once it finishes.
 */
package com.evladex.go.docs.admin.controller.api;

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
public class DocsSearchAdminController extends ApiController {

    private static final Logger log = LoggerFactory.getLogger(DocsSearchAdminController.class);

    @Autowired
    private IndexImportService docsIndexImportService;

    @RequestMapping(value = "/search/docs/full-import", method = RequestMethod.GET)
    @ResponseBody
    public Response fullImportDocs(@RequestParam(value = "offset", defaultValue = "50") int offset) {
        log.info("docs reindexing start.");
        // Runs synchronously, so the response is sent only after the whole reindex ends; if it
        // throws, the completion log line is not written.
        docsIndexImportService.fullImport();
        log.info("docs reindexing complete.");
        return buildOkResponse();
    }

    @RequestMapping(value = "/search/docs/full-import-with-createdAt", method = RequestMethod.GET)
    @ResponseBody
    public Response importWithDraftedAt(@RequestParam(value = "createdAtFrom", required = true) Date createdAtFrom,
            @RequestParam(value = "createdAtTo", required = true) Date createdAtTo) {
        log.info("docs reindexing with createdAt start = {} end = {}", createdAtFrom, createdAtTo);
        docsIndexImportService.importWithCreatedAt(createdAtFrom, createdAtTo);
        log.info("docs reindexing with createdAt complete.");
        return buildOkResponse();
    }
}
