/*
 * Serves JSON endpoints that list report forms at department and company scope, read a single form
 * and update it, passing each request to the report web service with the session user's id. The
 * company list, single-form read and form update write an audit entry through the admin audit
 * manager only when the session user is a site admin, and only after the service call returns.
 * Sort parameters go through buildOrders and update bodies through the form validator before the
 * service is called, so bad input fails as BadRequestException before any data is read or changed.
 * A form the service cannot find is reported as a bad request with the not-found-form key.
 */
package com.evladex.go.report.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.report.domain.model.ReportFormModel;
import com.evladex.go.report.exception.NotFoundReportFormException;
import com.evladex.go.report.service.ReportWebService;
import com.evladex.go.report.validator.ReportFormModelValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

public class BaseReportController extends ApiController {

	/**
	 * Every form query and update goes through this service, always with the session user's id as
	 * the first argument.
	 */
	@Autowired
	private ReportWebService webService;

	/**
	 * Receives audit records only for site-admin actors.
	 */
	@Autowired
	private AuditManagerForAdmin auditManager;

	/**
	 * Used only through validateReportForm, before an update reaches the service.
	 */
	@Autowired
	private ReportFormModelValidator formValidator;

	/* 보서양식 관리 */
	@RequestMapping(value = "/report/form/department", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ReportFormModel>> getReportForms(@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "property", defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", defaultValue = "desc") String direction, @RequestParam(value = "searchtype", defaultValue = "") String searchType,
			@RequestParam(value = "keyword", defaultValue = "") String keyword) {

		// the "folder" sort key maps to the entity's reportFolder property
		String newProperty = "";
		// For example, property=folder with the default direction becomes "reportFolder desc" in
		// buildOrders; any other value passes unchanged and is checked there.
		if ("folder".equals(property)) {
			newProperty = "reportFolder";
		} else {
			newProperty = property;
		}

		// Unlike the company list, the department list is never audited.
		return buildResponse(webService.getReportDepartmentForms(getSessionUserId(), searchType, keyword, page, offset, buildOrders(newProperty, direction)));
	}

	@RequestMapping(value = "/report/form/company", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ReportFormModel>> getReportCompanyForms(@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "20") int offset, @RequestParam(value = "property", defaultValue = "createdAt") String property,
			@RequestParam(value = "direction", defaultValue = "desc") String direction, @RequestParam(value = "searchtype", defaultValue = "") String searchType,
			@RequestParam(value = "keyword", defaultValue = "") String keyword) {
		// An invalid sort throws inside buildOrders before the service runs, so no audit entry is
		// written for it.
		PageModel<ReportFormModel> reportCompanyForms = webService.getReportCompanyForms(getSessionUserId(), searchType, keyword, page, offset, buildOrders(property, direction));
		SessionUser actor = getSessionUser();
		if (actor.isSiteAdmin()) {
			// The audit records page, search type and keyword but not offset or sort order.
			auditManager.auditGetCompanyReportFormList(actor, page, searchType, keyword);
		}
		return buildResponse(reportCompanyForms);
	}

	@RequestMapping(value = "/report/form/{id}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<ReportFormModel> getReportForm(@PathVariable("id") Long formId) {
		try {
			ReportFormModel reportForm = webService.getReportForm(getSessionUserId(), formId);
			SessionUser actor = getSessionUser();
			if (actor.isSiteAdmin()) {
				// The audit follows a successful read, so a form that is not found leaves no audit
				// entry.
				auditManager.auditGetCompanyReportForm(actor, reportForm.getName());
			}
			return buildResponse(reportForm);
		} catch (NotFoundReportFormException e) {
			// A missing form is mapped to a bad request, not to a not-found response.
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FORM, e);
		}
	}

	@RequestMapping(value = "/report/form/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<ReportFormModel> updateReportForm(@PathVariable("id") Long formId, @RequestBody ReportFormModel model) {
		try {
			// Validation comes first, so an invalid body never reaches the service and is never
			// audited.
			validateReportForm(model);
			ReportFormModel updateReportForm = webService.updateReportForm(getSessionUserId(), formId, model);
			SessionUser actor = getSessionUser();
			if (actor.isSiteAdmin()) {
				auditManager.auditModifyCompanyReportForm(actor, updateReportForm.getName());
			}
			return buildResponse(updateReportForm);
		} catch (NotFoundReportFormException e) {
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FORM, e);
		}
	}

	/**
	 * Returns a one-element array "property direction". For example, ("createdAt", "DESC") gives
	 * {"createdAt DESC"}: the direction is matched case-insensitively but kept as sent. Anything
	 * else, such as "name; x" or direction "up", is rejected as a bad request.
	 */
	private String[] buildOrders(String property, String direction) {
		if (!isPropertyName(property) || !("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction))) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, new IllegalArgumentException("invalid sort: " + property + " " + direction));
		}
		return new String[] { property + " " + direction };
	}

	/**
	 * Accepts a dot-separated path whose segments are non-empty, do not start with a digit and
	 * hold only letters, digits or underscores. For example, "reportFolder.name" passes, while
	 * "1x", "a..b" and "name desc" fail. The -1 limit keeps trailing empty segments, so "name."
	 * fails, and an empty string yields one empty segment and also fails.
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
	 * The BindException is the Errors target for the validator; if it gathers any error, the whole
	 * exception becomes the cause of the BadRequestException.
	 */
	private void validateReportForm(ReportFormModel model) {
		BindException errors = new BindException(model, "formModel");
		formValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}

}
