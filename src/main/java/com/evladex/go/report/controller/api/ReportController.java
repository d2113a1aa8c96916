/*
 * Serves the JSON API for reports: lists of done reports and of the reports in a folder or series,
 * single reports and their previous report, creating, updating and deleting reports, comments and
 * replies, and attachment downloads. Most handlers call the report web service with the session
 * user's id and turn its checked exceptions into NotFoundException or BadRequestException, each
 * with a matching message key. Report and comment bodies pass their validators, and sort
 * parameters pass buildOrders, before any service call, so malformed input fails as a bad request
 * before data is touched. Deletion and reporter status changes go through the report service
 * instead of the web service.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.CommentModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundDepartmentException;
import com.evladex.go.core.validator.CommentValidator;
import com.evladex.go.report.domain.Report;
import com.evladex.go.report.domain.model.ReportActorIdsModel;
import com.evladex.go.report.domain.model.ReportModel;
import com.evladex.go.report.exception.InvalidReportFormException;
import com.evladex.go.report.exception.NotFoundReportException;
import com.evladex.go.report.exception.NotFoundReportFolderException;
import com.evladex.go.report.exception.NotFoundReportSeriesException;
import com.evladex.go.report.service.ReportService;
import com.evladex.go.report.service.ReportWebService;
import com.evladex.go.report.validator.ReportModelValidator;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportController extends ApiController {
	/**
	 * Handles reads, creation, updates, comments and attachment lookup.
	 */
	@Autowired
	private ReportWebService webService;

	/**
	 * Used only for deleting reports and setting reporter status.
	 */
	@Autowired
	private ReportService service;

	/**
	 * Writes a resolved attachment to the servlet response.
	 */
	@Autowired
	private AttachFileHelper attachFileHelper;

	@Autowired
	private CommentValidator commentValidator;

	@Autowired
	private ReportModelValidator reportValidator;

	@RequestMapping(value = "/report/done", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ReportModel>> getReportDone(@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "property", defaultValue = "submittedAt") String property,
			@RequestParam(value = "direction", defaultValue = "desc") String direction) {

		try {
			// buildOrders runs inside the try, but its BadRequestException is not caught here and
			// still reaches the client.
			return buildResponse(webService.getReportByDone(getSessionUserId(), page, offset, buildOrders(property, direction)));
		} catch (NotFoundDepartmentException e) {
			// A user whose department cannot be found gets an empty page instead of an error.
			return buildResponse(new PageModel<ReportModel>());
		}
	}

	@RequestMapping(value = "/report/{id}/tiny", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ReportModel>> getReportTiny(@PathVariable("id") Long reportId) {
		try {
			return buildResponse(webService.getReportTiny(getSessionUserId(), reportId));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}

	@RequestMapping(value = "/report/folder/{id}/reports", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ReportModel>> getReportsByFolder(@PathVariable("id") Long folderId, @RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "property", defaultValue = "submittedAt") String property,
			@RequestParam(value = "direction", defaultValue = "desc") String direction) {
		try {
			return buildResponse(webService.getReportByFolder(getSessionUserId(), folderId, page, offset, buildOrders(property, direction)));
		} catch (NotFoundReportFolderException e) {
			// A missing folder becomes a bad request with the folder key, not a not-found
			// response.
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FOLDER, e);
		}
	}

	@RequestMapping(value = "/report/series/{id}/reports", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<ReportModel>> getReportsBySeries(@PathVariable("id") Long seriesId) {
		// No exception is translated here, so whatever the service throws reaches the caller
		// unchanged.
		return buildResponse(webService.getReportsBySereis(getSessionUserId(), seriesId));
	}

	@RequestMapping(value = "/report/series/reporter/status", method = RequestMethod.PUT)
	@ResponseBody
	public Response putReporterStatus(@RequestBody ReportActorIdsModel idsModel) {
		// Excluded ids are set before undone ids, both for the session user, so an id found in
		// both lists goes through both calls in that order.
		service.setReporter(getSessionUserId(), idsModel.getExcludeIds(), Report.Status.EXCLUSION);
		service.setReporter(getSessionUserId(), idsModel.getUndoneIds(), Report.Status.UNDONE);
		// Answers with a bare Response rather than buildOkResponse.
		return new Response();
	}

	@RequestMapping(value = "/report/folder/{id}/form", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportModel> getReportFormByOccasional(@PathVariable("id") Long folderId) {
		try {
			return buildResponse(webService.getReportFormByOccasional(getSessionUserId(), folderId));
		} catch (NotFoundReportFolderException e) {
			// Handled the same way as the folder listing: a missing folder is a bad request.
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FOLDER, e);
		}
	}

	@RequestMapping(value = "/report", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<ReportModel> postOccasionalReport(@RequestBody ReportModel model) {
		try {
			validateReport(model);
			// The target folder id comes from the body's folder, so a body without a folder cannot
			// get past this call. Validation runs first, so an invalid report is rejected before
			// this line.
			return buildResponse(webService.createOccasionalReport(getSessionUserId(), model.getFolder().getId(), model));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		} catch (IOException e) {
			// An IOException from creation is reported as a bad request, not as a server error.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/report/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteReport(@PathVariable("id") Long id) {
		try {
			// The report service does the deletion; the Response is built only after it returns.
			service.deleteReport(getSessionUserId(), id);
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
		return new Response();
	}

	@RequestMapping(value = "/report/{id}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportModel> getReport(@PathVariable("id") Long id) {
		try {
			return buildResponse(webService.getReport(getSessionUserId(), id));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}

	@RequestMapping(value = "/report/{id}/prev", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportModel> getPrevReport(@PathVariable("id") Long id) {
		try {
			// The previous-report lookup can fail in three ways, each with its own key: the report
			// itself, its series, or a form that does not match the series; only the last one is a
			// bad request.
			return buildResponse(webService.getPrevReport(getSessionUserId(), id));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		} catch (NotFoundReportSeriesException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_SERIES_REPORT, e);
		} catch (InvalidReportFormException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_SERIES_REPORT_FORM, e);
		}
	}

	@RequestMapping(value = "/report/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<ReportModel> putReport(@PathVariable("id") Long id, @PathVariable("id") Long folderId, @RequestBody ReportModel model) {
		try {
			// Validation runs before the update, so an invalid body never reaches the service.
			validateReport(model);
			return buildResponse(webService.updateReport(getSessionUserId(), id, model));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/comment", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createReportComment(@PathVariable("reportId") Long reportId, @RequestBody CommentModel commentModel) {
		try {
			validateComment(commentModel);
			// The comment is validated first; a missing report becomes a not-found and an
			// IOException a bad request.
			return buildResponse(webService.addComment(getSessionUserId(), reportId, commentModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/comment", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<CommentModel>> getComment(@PathVariable("reportId") Long reportId, @RequestParam(value = "page", required = false, defaultValue = "0") int page,
			@RequestParam(value = "offset", required = false, defaultValue = "15") int offset) {
		try {
			// Comment paging defaults to page 0 with 15 per page, smaller than the 20 used for
			// report lists.
			return buildResponse(webService.getComments(getSessionUserId(), reportId, page, offset));
		} catch (NotFoundReportException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_REPORT, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/comment/{commentId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<CommentModel> updatereportComment(@PathVariable("reportId") Long reportId, @PathVariable("commentId") Long commentId, @RequestBody CommentModel commentModel) {
		try {
			validateComment(commentModel);
			// Uses the same validation and IOException handling as comment creation.
			return buildResponse(webService.updateComment(getSessionUserId(), reportId, commentId, commentModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/comment/{commentId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deletereportComment(@PathVariable("reportId") Long reportId, @PathVariable("commentId") Long commentId) {
		webService.deleteComment(getSessionUserId(), commentId);
		// Answers with the OK response once the service returns.
		return buildOkResponse();
	}

	@RequestMapping(value = "/report/{reportId}/comment/{commentId}/reply", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<CommentModel> createreportCommentReply(@PathVariable("reportId") Long reportId, @PathVariable("commentId") Long commentId,
			@RequestBody CommentModel replyModel) {
		try {
			validateComment(replyModel);
			// The reply body is checked by the same comment validator as top-level comments before
			// the service call.
			return buildResponse(webService.replyComment(getSessionUserId(), commentId, replyModel));
		} catch (IOException e) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getReportAttachFile(@PathVariable("reportId") Long reportId, @PathVariable("attachId") Long attachId, HttpServletRequest request, HttpServletResponse response) {
		try {
			// Any exception from the lookup or from streaming, not only a not-found, becomes a
			// NotFoundException with the generic not-found key.
			AttachFile attachFile = webService.getReportAttachFile(reportId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	@RequestMapping(value = "/report/{reportId}/comment/{commentId}/download/{attachId}", method = RequestMethod.GET)
	@ResponseBody
	public void getReportCommentAttachFile(@PathVariable("reportId") Long reportId, @PathVariable("commentId") Long commentId, @PathVariable("attachId") Long attachId,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Resolves the attachment from the report, comment and attachment ids, then streams it
			// and maps failures the same way as report attachments.
			AttachFile attachFile = webService.getReportCommentAttachFile(reportId, commentId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		} catch (Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}

	/**
	 * The validator fills the BindException named "commentModel"; any recorded error makes it the
	 * cause of the BadRequestException.
	 */
	private void validateComment(CommentModel model) {
		BindException errors = new BindException(model, "commentModel");
		commentValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}

	/**
	 * Same rule as for forms: for example, the default ("submittedAt", "desc") gives {"submittedAt
	 * desc"}, and a direction other than asc or desc in any case is rejected as a bad request.
	 */
	private String[] buildOrders(String property, String direction) {
		if (!isPropertyName(property) || !("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction))) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, new IllegalArgumentException("invalid sort: " + property + " " + direction));
		}
		return new String[] { property + " " + direction };
	}

	/**
	 * Each dot-separated segment must be non-empty, must not start with a digit, and may hold only
	 * letters, digits and underscores. For example, "folder.name" passes, while "name." and "x-y"
	 * fail.
	 */
	private static boolean isPropertyName(String property) {
		for (String part : property.split("\\.", -1)) {
			if (part.isEmpty() || Character.isDigit(part.charAt(0))) {
				return false;
			}
			for (int i = 0; i < part.length(); i++) {
				char c = part.charAt(i);
				if (!(Character.isLetterOrDigit(c) || c == '_')) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Report bodies are checked under the object name "reportModel"; any recorded error turns into
	 * a BadRequestException before the service is reached.
	 */
	private void validateReport(ReportModel model) {
		BindException errors = new BindException(model, "reportModel");
		reportValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}
}
