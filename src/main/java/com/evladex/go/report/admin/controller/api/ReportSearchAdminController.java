/*
 * Admin GET endpoints that rebuild the report search index, either in full or only for reports
 * created within a date range. Each call runs the import synchronously between a start log line
 * and a completion log line, then returns the standard OK response.
 */
package com.evladex.go.report.admin.controller.api;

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
public class ReportSearchAdminController extends ApiController {

	private static final Logger log = LoggerFactory.getLogger(ReportSearchAdminController.class);

	@Autowired
	private IndexImportService reportIndexImportService;

	@RequestMapping(value = "/search/report/full-import", method = RequestMethod.GET)
	@ResponseBody
	public Response fullImportReport() {
		log.info("report reindexing start.");
		reportIndexImportService.fullImport();
		// Reached only if fullImport returns normally, since a thrown exception skips this line
		// and the OK response.
		log.info("report reindexing complete.");

		return buildOkResponse();
	}

	@RequestMapping(value = "/search/report/full-import-with-createdAt", method = RequestMethod.GET)
	@ResponseBody
	public Response importWithcreatedAt(@RequestParam(value = "createdAtFrom", required = true) Date createdAtFrom,
			@RequestParam(value = "createdAtTo", required = true) Date createdAtTo) {
		// Both bounds are required request parameters, so Spring rejects a request that lacks
		// either one before this method runs.
		log.info("report reindexing with createdAt start = {} end = {}", createdAtFrom, createdAtTo );
		reportIndexImportService.importWithCreatedAt(createdAtFrom, createdAtTo);
		log.info("report reindexing with createdAt complete.");

		return buildOkResponse();
	}
	
}
