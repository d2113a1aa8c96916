/*
 * Admin endpoints that rebuild the board post search index, either fully or for posts created in a
 * date range, optionally for one company. Each handler logs a start line, calls
 * PostIndexImportService, logs completion and returns an OK response. If the import throws, the
 * completion log and the OK response are skipped.
 */
package com.evladex.go.board.admin.controller.api;

import com.evladex.go.board.controller.api.BoardSearchController;
import com.evladex.go.board.service.PostIndexImportService;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;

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
public class BoardAdminSearchController extends ApiController {

	private static final Logger logger = LoggerFactory.getLogger(BoardSearchController.class);

	@Autowired
	private PostIndexImportService postIndexImportService;

	@ResponseBody
	@RequestMapping(value = "/search/board/full-import", method = RequestMethod.GET)
	public Response fullImportBoard() {
		logger.info("post reindexing start.");
		// The handler returns only after fullImport returns, so the HTTP call stays open for the
		// whole reindex.
		postIndexImportService.fullImport();
		logger.info("post reindexing complete.");
		return buildOkResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/search/board/full-import-with-createdAt", method = RequestMethod.GET)
	public Response importWithCreatedAt(
			@RequestParam(value = "createdAtFrom", required = true) Date createdAtFrom,
			@RequestParam(value = "createdAtTo", required = true) Date createdAtTo,
			@RequestParam(value = "companyId", required = false) Long companyId) {
		logger.info("post reindexing with createdAt start.");
		// companyId is optional and reaches the service as null when it is omitted. Both dates are
		// required request parameters, so a request missing either one is rejected before this
		// method runs.
		postIndexImportService.importWithCreatedAtAndCompany(companyId, createdAtFrom, createdAtTo);
		logger.info("post reindexing with createdAt complete.");
		return buildOkResponse();
	}
}
