/*
 * Lists the forms of the user's company that are in the NORMAL state, in sort order, each reduced
 * to id, name, code and folder.
 */
package com.evladex.go.appr.openapi2.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.openapi2.model.ApprFormV1Model;
import com.evladex.go.appr.repository.FormRepository;
import com.evladex.go.appr.service.DocumentService;

/**
 * The forms of the user's company that users draft from.
 */
@Service
@Transactional(readOnly = true)
public class ApprFormOpenApiService {

	@Autowired private FormRepository formRepository;
	@Autowired private DocumentService documentService;

	public List<ApprFormV1Model> getAccessibleForms(Long userId) {
		// The company comes from the user's record, not from a parameter, and the repository's
		// sortOrder ordering is kept through the filter.
		return formRepository.findByCompanyIdOrderBySortOrderAsc(documentService.user(userId).getCompanyId()).stream()
				.filter(f -> "NORMAL".equals(f.getState())).map(f -> {
					ApprFormV1Model model = new ApprFormV1Model();
					model.setFormId(f.getId());
					model.setFormName(f.getName());
					model.setFormCode(f.getCode());
					model.setFolderId(f.getFolderId());
					return model;
				}).collect(Collectors.toList());
	}
}
