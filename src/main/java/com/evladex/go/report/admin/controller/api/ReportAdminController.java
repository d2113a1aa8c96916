/*
 * Admin endpoints for report forms: copying and deleting forms by a list of ids, and creating a
 * new form. Each write goes to the form or web service first and records an audit entry for the
 * session user afterwards, so the audit is written only if the service call returned. Copy and
 * delete audit the name of the first listed form plus the number of remaining ids, while creation
 * validates the posted model before saving.
 */
package com.evladex.go.report.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.report.controller.api.BaseReportController;
import com.evladex.go.report.domain.model.ReportFormModel;
import com.evladex.go.report.exception.NotFoundReportFormException;
import com.evladex.go.report.service.ReportFormService;
import com.evladex.go.report.service.ReportWebService;
import com.evladex.go.report.validator.ReportFormModelValidator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ReportAdminController extends BaseReportController {

	@Autowired
	private ReportWebService webService;
	@Autowired
	private ReportFormService formService;
	@Autowired
	private AuditManagerForAdmin auditManager;
	@Autowired
	private ReportFormModelValidator formValidator;

	@RequestMapping(value = "/report/form/copy", method = RequestMethod.POST)
	@ResponseBody
	public Response copyReportForm(@RequestBody IdsModel model) {
		// An empty id list is rejected up front, because otherwise get(0) below would fail with an
		// index error instead of a bad request.
		if (model.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		try {
			// The audit count leaves out the first id, whose name is logged separately: for ids
			// [7, 8, 9] the audit gets form 7's name and a count of 2.
			int count = model.getIds().size() - 1;
			String formName = formService.getReportForm(model.getIds().get(0)).getName();
			formService.copyReportForm(this.getSessionUserId(), this.getSessionCompanyId(), model.getIds());
			auditManager.auditAddCopyCompanyReportForm(getSessionUser(), formName, count);
			return new Response();
		} catch (NotFoundReportFormException e) {
			throw new BadRequestException(ExceptionMessageKey.NOT_FOUND_FORM, e);
		}
	}

	@RequestMapping(value = "/report/form", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<ReportFormModel> createReportForm(@RequestBody ReportFormModel model) {
		validateReportForm(model);

		ReportFormModel reportForm = webService.createReportForm(getSessionUserId(), model);
		auditManager.auditAddCompanyReportForm(getSessionUser(), reportForm.getName());

		return buildResponse(reportForm);
	}

	@RequestMapping(value = "/report/form", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteReportFolder(@RequestBody IdsModel idsModel) {
		if (idsModel.getIds().isEmpty()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST);
		}
		int count = idsModel.getIds().size() - 1;
		// The name is read before the delete call, while the first form can still be looked up.
		String formName = formService.getReportForm(idsModel.getIds().get(0)).getName();
		formService.deleteReportForm(getSessionUserId(), idsModel.getIds());
		auditManager.auditDeleteCompanyReportForm(getSessionUser(), formName, count);
		return new Response();
	}

	private void validateReportForm(ReportFormModel model) {
		// Errors are collected on a BindException bound to the model under the name formModel, so
		// the exception thrown below carries every field error the validator reported.
		BindException errors = new BindException(model, "formModel");
		formValidator.validate(model, errors);
		if (errors.hasErrors()) {
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, errors);
		}
	}

}
