/*
 * Offers admin GET endpoints that rebuild or clear the approval document search index through
 * ApprDocIndexImportService: a full import, an import limited by drafted date and optionally by
 * company, a full cleanup, a removal limited by drafted date, and a removal driven by document
 * status. Each handler logs a start line, runs the service call within the request, logs
 * completion and returns an OK response, so the completion line and the OK appear only when the
 * service returns without throwing.
 */
package com.evladex.go.appr.admin.controller.api;

import com.evladex.go.appr.service.ApprDocIndexImportService;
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
public class DocAdminSearchController extends ApiController {
	private static final Logger logger = LoggerFactory.getLogger(DocAdminSearchController.class);

	@Autowired
	private ApprDocIndexImportService apprDocIndexImportService;

	@ResponseBody
	@RequestMapping(value = "/search/approval/full-import", method = RequestMethod.GET)
	public Response fullImport() {
		logger.info("document reindexing start.");
		apprDocIndexImportService.fullImport();
		logger.info("document reindexing complete.");
		return buildOkResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/search/approval/full-import-with-draftedAt", method = RequestMethod.GET)
	public Response importWithDraftedAt(@RequestParam(value = "draftedAtFrom", required = true) final Date draftedAtFrom,
										@RequestParam(value = "draftedAtTo", required = true) final Date draftedAtTo,
										@RequestParam(value = "companyId", required = false) final Long companyId) {
		logger.info("document reindexing with draftedAt start.");
		// companyId is optional; when absent, null is passed to the service along with the two
		// required dates.
		apprDocIndexImportService.importWithDraftedAt(companyId, draftedAtFrom, draftedAtTo);
		logger.info("document reindexing with draftedAt complete.");
		return buildOkResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/search/approval/full-clean", method = RequestMethod.GET)
	public Response fullImportBoard() {
		logger.info("document cleaning start.");
		apprDocIndexImportService.cleanup();
		logger.info("document cleaning complete.");
		return buildOkResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/search/approval/clean-with-draftedAt", method = RequestMethod.GET)
	public Response cleanWithDraftedAt(@RequestParam(value = "draftedAtFrom", required = true) final Date draftedAtFrom,
										@RequestParam(value = "draftedAtTo", required = true) final Date draftedAtTo) {
		logger.info("document index remove with draftedAt start.");
		// Both dates are required, so Spring rejects a request missing either one before this
		// runs.
		apprDocIndexImportService.cleanWithDraftedAt(draftedAtFrom, draftedAtTo);
		logger.info("document index remove with draftedAt complete.");
		return buildOkResponse();
	}

	@ResponseBody
	@RequestMapping(value = "/search/approval/clean-with-docStatus", method = RequestMethod.GET)
	public Response cleanWithDraftedAt() {
		logger.info("document index remove with docStatus start.");
		apprDocIndexImportService.cleanWithDocStatus();
		logger.info("document index remove with docStatus complete.");
		return buildOkResponse();
	}
}
