package com.evladex.go.appr.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprConfig;
import com.evladex.go.appr.domain.model.SecurityLevelListModel;
import com.evladex.go.appr.domain.model.SecurityLevelModel;

/**
 * The security levels a company's documents may carry (a document keeps its level's seq).
 */
@Service
@Transactional
public class SecurityLevelWebService {

	@Autowired private DocumentService documentService;

	/** The company's levels, for the user writing the document docId (if any). */
	public List<SecurityLevelModel> getSecurityLevels(Long userId, Long companyId, Long docId) {
		if (docId != null) {
			documentService.getReadable(userId, docId);
		}
		return getAllSecurityLevels(companyId);
	}

	public List<SecurityLevelModel> getAllSecurityLevels(Long companyId) {
		return DocumentService.fromJson(documentService.config(companyId, false).getSecurityLevels(), SecurityLevelModel.class);
	}

	/** Replaces the company's levels. */
	public List<SecurityLevelModel> saveSecurityLevel(Long companyId, SecurityLevelListModel model) {
		ApprConfig config = documentService.config(companyId, true);
		config.setSecurityLevels(DocumentService.toJson(model.getSecurityLevels()));
		return getAllSecurityLevels(companyId);
	}
}
