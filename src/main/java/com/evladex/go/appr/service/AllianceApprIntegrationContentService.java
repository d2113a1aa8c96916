/*
 * Stores what an outside system submits as a pending draft. create checks that the model's form
 * code names a form of its company and that its login id names a user there. It then saves the
 * company, form code, user id, title and content, and returns the new record's id. The user's
 * numeric id is kept, not the login id, so later reads match on that id.
 */
package com.evladex.go.appr.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ApprIntegrationContent;
import com.evladex.go.appr.domain.model.ApprBaseModel;
import com.evladex.go.appr.repository.ApprIntegrationContentRepository;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.service.UserService;

/**
 * Keeps the content of a document an outside system sends for a user of the company to draft
 * from the company's form of the code.
 */
@Service
@Transactional
public class AllianceApprIntegrationContentService {

	@Autowired private ApprIntegrationContentRepository contentRepository;
	@Autowired private AllianceApprFormService formService;
	@Autowired private UserService userService;

	public Long create(ApprBaseModel model) {
		// A null form code fails here before any form lookup; both cases raise the same
		// NotFoundException naming the code and the company.
		if (model.getFormCode() == null || formService.inquiryAllianceApprForm(model.getCompanyId(), model.getFormCode()) == null) {
			throw new NotFoundException("no form " + model.getFormCode() + " in company " + model.getCompanyId());
		}
		// Without a login id no lookup is made and the user stays null, so a missing login id
		// fails the same way as an unknown one.
		User user = model.getLoginId() == null ? null : userService.getByLoginId(model.getLoginId(), model.getCompanyId());
		if (user == null) {
			throw new NotFoundException("no user " + model.getLoginId() + " in company " + model.getCompanyId());
		}
		ApprIntegrationContent content = new ApprIntegrationContent();
		content.setCompanyId(model.getCompanyId());
		content.setFormCode(model.getFormCode());
		content.setUserId(user.getId());
		content.setTitle(model.getTitle());
		content.setContent(model.getContent());
		return contentRepository.save(content).getId();
	}
}
