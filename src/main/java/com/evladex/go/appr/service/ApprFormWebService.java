package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprMaster;
import com.evladex.go.appr.domain.Form;
import com.evladex.go.appr.domain.model.ApprFormModel;
import com.evladex.go.appr.domain.model.ApprFormModelForDetail;
import com.evladex.go.appr.domain.model.ApprFormModelForSimple;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.core.domain.model.JsTreeNodeModel;
import com.evladex.go.core.domain.model.PageModel;

/**
 * The forms users draft from: the company's forms in use, as a tree of their folders or found by
 * name; all of them for a form master.
 */
@Service
@Transactional(readOnly = true)
public class ApprFormWebService {

	@Autowired private ApprFormAdminWebService formAdminWebService;
	@Autowired private DocumentService documentService;

	/** A form in use of the user's company. */
	public ApprFormModelForDetail get(Long userId, Long formId) {
		Form form = formAdminWebService.form(userId, formId);
		if (!"NORMAL".equals(form.getState())) {
			throw new ApprNotFoundException("form " + formId + " is not in use");
		}
		return formAdminWebService.toDetail(form);
	}

	/** The folders under folderId (the root when null) with their folders and forms in use. */
	public List<JsTreeNodeModel> getAllNodes(Long userId, Long companyId, Long folderId) {
		return formAdminWebService.tree(companyId, folderId, false);
	}

	public List<JsTreeNodeModel> getAllMobileApprovalFormNodes(Long userId, Long companyId) {
		return formAdminWebService.tree(companyId, null, false);
	}

	/** The forms in use whose name holds the keyword. */
	public PageModel<ApprFormModelForSimple> getSearchNodes(Long userId, Long companyId, String keyword, Pageable pageable) {
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		return ApprFormAdminWebService.page(formAdminWebService.forms(companyId,
				f -> "NORMAL".equals(f.getState()) && f.getName().toLowerCase().contains(word), formAdminWebService::toSimple), pageable);
	}

	/** All the company's forms, for a form master; none for others. */
	public List<ApprFormModelForSimple> getListByAdmin(Long userId, Long companyId) {
		return documentService.isMaster(userId, companyId, ApprMaster.MasterType.FORM)
				? formAdminWebService.forms(companyId, f -> true, formAdminWebService::toSimple) : new ArrayList<>();
	}

	public List<ApprFormModel> getCoreListByAdmin(Long userId, Long companyId) {
		return new ArrayList<>(getListByAdmin(userId, companyId));
	}
}
