package com.evladex.go.report.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.report.domain.ReportForm;
import com.evladex.go.report.exception.NotFoundReportFormException;
import com.evladex.go.report.repository.ReportFormRepository;

/**
 * The report forms of the session user's company; copies and deletion of company forms (admin).
 */
@Service
@Transactional
public class ReportFormService {

	@Autowired
	private ReportFormRepository formRepository;
	@Autowired
	private SessionContext sessionContext;

	/** A form of the session user's company; NotFoundReportFormException if there is none. */
	@Transactional(readOnly = true)
	public ReportForm getReportForm(Long formId) {
		ReportForm form = formId == null ? null : formRepository.findOne(formId);
		if (form == null || !form.getCompanyId().equals(sessionContext.getSessionCompanyId())) {
			throw new NotFoundReportFormException("report form not found: " + formId);
		}
		return form;
	}

	/** Copies the company forms, each under its own name. */
	public void copyReportForm(Long userId, Long companyId, List<Long> ids) {
		for (Long id : ids) {
			ReportForm form = getCompanyForm(id);
			ReportForm copy = new ReportForm();
			copy.setCompanyId(companyId);
			copy.setName(form.getName());
			copy.setDescription(form.getDescription());
			copy.setContent(form.getContent());
			copy.setCreatorId(userId);
			formRepository.save(copy);
		}
	}

	public void deleteReportForm(Long userId, List<Long> ids) {
		ids.forEach(id -> formRepository.delete(getCompanyForm(id)));
	}

	/** A company form (not a folder's) of the session user's company. */
	private ReportForm getCompanyForm(Long formId) {
		if (!sessionContext.isSiteAdmin()) {
			throw new UnauthorizedException("company forms are not the user's to manage");
		}
		ReportForm form = getReportForm(formId);
		if (form.getType() != ReportForm.Type.COMPANY) {
			throw new NotFoundReportFormException("not a company report form: " + formId);
		}
		return form;
	}
}
