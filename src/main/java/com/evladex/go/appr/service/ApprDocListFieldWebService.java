/*
 * Column settings are rows that hold a comma-joined list of column names. A company's base row has
 * no user and no folder type, while a user's row has both. Reads fall back from the user's row to
 * the base row and then to DEFAULT_FIELDS. Writes check the columns against FIELDS before storing
 * them.
 */
package com.evladex.go.appr.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprDocListField;
import com.evladex.go.appr.repository.ApprDocListFieldRepository;
import com.evladex.go.appr.domain.model.BaseDocListFieldModel;
import com.evladex.go.common.exception.BadRequestException;

/**
 * The columns of the document lists: the company's base, and each user's choice per folder type
 * (his choice, else the base, else the default columns).
 */
@Service
@Transactional
public class ApprDocListFieldWebService {

	/** The columns a list may show: DocListModel properties. */
	public static final List<String> FIELDS = Arrays.asList("id", "title", "docNum", "status", "formName", "drafterName", "draftedAt",
			"completedAt", "deptName", "receiverName", "receptionStatus");

	/**
	 * The columns shown when a company has no base row.
	 */
	private static final List<String> DEFAULT_FIELDS = Arrays.asList("title", "formName", "drafterName", "draftedAt", "status", "docNum");

	@Autowired private ApprDocListFieldRepository repository;
	@Autowired private DocumentService documentService;

	public BaseDocListFieldModel getUserDocListFields(Long userId, String docFolderType) {
		ApprDocListField own = repository.findByUserIdAndDocFolderType(userId, docFolderType);
		// The base applies whatever the folder type; the requested type is then set on the answer,
		// since a base row has none.
		BaseDocListFieldModel model = own != null ? toModel(own) : getBaseFieldConfig(documentService.user(userId).getCompanyId());
		model.setDocFolderType(docFolderType);
		return model;
	}

	public void saveUserDocListFields(Long userId, BaseDocListFieldModel model) {
		if (model.getDocFolderType() == null || model.getDocFolderType().isEmpty()) {
			throw new BadRequestException("docFolderType is required");
		}
		// Saved types are upper-cased, so saving for "draft" and for "DRAFT" writes the same row.
		String type = model.getDocFolderType().toUpperCase();
		ApprDocListField field = repository.findByUserIdAndDocFolderType(userId, type);
		save(field != null ? field : new ApprDocListField(), documentService.user(userId).getCompanyId(), userId, type, model);
	}

	public BaseDocListFieldModel getBaseFieldConfig(Long companyId) {
		ApprDocListField base = repository.findByCompanyIdAndUserIdIsNull(companyId);
		if (base != null) {
			return toModel(base);
		}
		BaseDocListFieldModel model = new BaseDocListFieldModel();
		// Returns a copy, so callers may change the list without touching the shared constant.
		model.setFields(new ArrayList<>(DEFAULT_FIELDS));
		return model;
	}

	public void saveBaseFieldConfig(BaseDocListFieldModel model, Long companyId) {
		ApprDocListField base = repository.findByCompanyIdAndUserIdIsNull(companyId);
		save(base != null ? base : new ApprDocListField(), companyId, null, null, model);
	}

	private void save(ApprDocListField field, Long companyId, Long userId, String type, BaseDocListFieldModel model) {
		// The list must be non-empty and every name must be one of FIELDS, or nothing is written.
		if (model.getFields() == null || model.getFields().isEmpty() || !FIELDS.containsAll(model.getFields())) {
			throw new BadRequestException("the fields must be some of " + FIELDS);
		}
		field.setCompanyId(companyId);
		field.setUserId(userId);
		field.setDocFolderType(type);
		// Stored as one string: ["title", "status"] becomes "title,status", which toModel splits
		// back.
		field.setFields(String.join(",", model.getFields()));
		repository.save(field);
	}

	private static BaseDocListFieldModel toModel(ApprDocListField field) {
		BaseDocListFieldModel model = new BaseDocListFieldModel();
		model.setDocFolderType(field.getDocFolderType());
		// Wrapped in an ArrayList so the answer's list can grow, unlike the fixed-size
		// Arrays.asList view.
		model.setFields(new ArrayList<>(Arrays.asList(field.getFields().split(","))));
		return model;
	}
}
