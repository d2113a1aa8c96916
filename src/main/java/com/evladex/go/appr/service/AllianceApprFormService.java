/*
 * Creates and updates forms that an outside system identifies by a form code that is unique within
 * a company. Creation checks the code, picks a folder, places the form last in that folder's sort
 * order and marks it for integration. Both creation and reset go through apply, which sets the
 * name and template and saves. A lookup by code scans all of the company's forms.
 */
package com.evladex.go.appr.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprFormFolder;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.ApprBaseModel;
import com.evladex.go.appr.repository.ApprFormFolderRepository;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.NotFoundException;

/**
 * The forms an outside (alliance) system makes and names by its own code, one code a company.
 */
@Service
@Transactional
public class AllianceApprFormService {

	@Autowired private FormRepository formRepository;
	@Autowired private ApprFormFolderRepository folderRepository;

	/** A form of the company under the code, in the folder given (else the company's first), filled by integration. */
	public Form createAllianceApprForm(ApprBaseModel model) {
		// A code of only spaces counts as missing, but a code that passes the check is stored and
		// compared untrimmed.
		if (model.getCompanyId() == null || model.getFormCode() == null || model.getFormCode().trim().isEmpty()) {
			throw new BadRequestException("companyId and formCode are required");
		}
		// Uniqueness is checked by an exact, case-sensitive match against the company's existing
		// codes.
		if (inquiryAllianceApprForm(model.getCompanyId(), model.getFormCode()) != null) {
			throw new BadRequestException("form code " + model.getFormCode() + " is taken");
		}
		List<ApprFormFolder> folders = folderRepository.findByCompanyIdOrderBySortOrderAsc(model.getCompanyId());
		// With no folderId the first folder in sortOrder is used; a folderId that is not among the
		// company's folders, or a company with no folders, ends in not found.
		ApprFormFolder folder = folders.stream().filter(f -> model.getFolderId() == null || f.getId().equals(model.getFolderId())).findFirst()
				.orElseThrow(() -> new NotFoundException("no form folder " + model.getFolderId() + " in company " + model.getCompanyId()));
		Form form = new Form();
		form.setCompanyId(model.getCompanyId());
		form.setFolderId(folder.getId());
		// New forms go last: sort orders 0, 2 and 5 give 6, and an empty folder gives -1 + 1 = 0.
		form.setSortOrder(formRepository.findByFolderIdOrderBySortOrderAsc(folder.getId()).stream().mapToInt(Form::getSortOrder).max().orElse(-1) + 1);
		form.setCode(model.getFormCode());
		form.setIntegrationActive(true);
		return apply(form, model);
	}

	public List<Long> createAllianceApprForms(List<ApprBaseModel> models) {
		// Forms are created in list order and their ids come back in that order; a failing entry
		// stops the rest.
		return models.stream().map(m -> createAllianceApprForm(m).getId()).collect(Collectors.toList());
	}

	/** Sets the name and template of the company's form of the code anew. */
	public Form resetAllianceApprForm(ApprBaseModel model, String formCode) {
		// The code comes from the parameter, not from the model, while the company comes from the
		// model.
		Form form = inquiryAllianceApprForm(model.getCompanyId(), formCode);
		if (form == null) {
			throw new NotFoundException("no form " + formCode + " in company " + model.getCompanyId());
		}
		return apply(form, model);
	}

	/** The company's form of the code; null if none. */
	public Form inquiryAllianceApprForm(Long companyId, String formCode) {
		// Every form of the company is loaded and scanned, and the first one in sortOrder with the
		// code is returned.
		return formRepository.findByCompanyIdOrderBySortOrderAsc(companyId).stream().filter(f -> formCode.equals(f.getCode())).findFirst()
				.orElse(null);
	}

	private Form apply(Form form, ApprBaseModel model) {
		if (model.getFormName() != null) {
			form.setName(model.getFormName());
		}
		if (model.getContent() != null) {
			form.setContent(model.getContent());
		}
		// Null fields keep their old values, and a form that still has no name takes its code, so
		// a new form without formName is named after its code.
		if (form.getName() == null) {
			form.setName(form.getCode());
		}
		form.setUpdatedAt(new java.util.Date());
		return formRepository.save(form);
	}
}
