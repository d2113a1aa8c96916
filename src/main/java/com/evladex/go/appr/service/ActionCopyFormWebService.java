/*
 * Manages a company's action copy templates through a paged list, create, update, read and bulk
 * delete. Reads and changes of an existing template go through find, which limits them to the
 * caller's company. Create and update share set, which checks and trims the name, stamps the
 * update time and saves.
 */
package com.evladex.go.appr.service;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.appr.domain.ActionCopyForm;
import com.evladex.go.appr.domain.model.ActionCopyFormModel;
import com.evladex.go.appr.exception.ApprFormArgumentException;
import com.evladex.go.appr.exception.ApprNotFoundException;
import com.evladex.go.appr.repository.ActionCopyFormRepository;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;

/**
 * The company's action copy templates (see DocumentWebService.createActCopyForm).
 */
@Service
@Transactional
public class ActionCopyFormWebService {

	@Autowired private ActionCopyFormRepository repository;
	@Autowired private DocumentService documentService;

	public PageModel<ActionCopyFormModel> getList(Long companyId, Pageable pageable) {
		// OrgReader builds the page wrapper from the repository page, and only the content is
		// mapped.
		return OrgReader.toPageModel(repository.findByCompanyId(companyId, pageable), forms -> forms.stream().map(ActionCopyFormWebService::toModel)
				.collect(Collectors.toList()));
	}

	public ActionCopyFormModel create(Long userId, Long companyId, ActionCopyFormModel model) {
		ActionCopyForm form = new ActionCopyForm();
		form.setCompanyId(companyId);
		form.setCreatorId(userId);
		return set(form, model);
	}

	public ActionCopyFormModel update(Long userId, Long companyId, ActionCopyFormModel model) {
		// The company comes from the user's record and the template id from the model, so a model
		// without an id ends in not found.
		return set(find(documentService.user(userId).getCompanyId(), model.getId()), model);
	}

	private ActionCopyFormModel set(ActionCopyForm form, ActionCopyFormModel model) {
		// The name is checked before anything is saved, so a blank name on create leaves no row; "
		// Memo " is stored as "Memo".
		if (model.getName() == null || model.getName().trim().isEmpty()) {
			throw new ApprFormArgumentException("name is required");
		}
		form.setName(model.getName().trim());
		form.setContent(model.getContent());
		form.setUpdatedAt(new Date());
		return toModel(repository.save(form));
	}

	public ActionCopyFormModel get(Long userId, Long id) {
		return toModel(find(documentService.user(userId).getCompanyId(), id));
	}

	public void delete(Long userId, List<Long> ids) {
		Long companyId = documentService.user(userId).getCompanyId();
		// Ids are checked and deleted one at a time in list order, so an id of another company
		// stops the loop at that point.
		ids.forEach(id -> repository.delete(find(companyId, id)));
	}

	private ActionCopyForm find(Long companyId, Long id) {
		ActionCopyForm form = id == null ? null : repository.findOne(id);
		// A template of another company is reported as not found, the same as an unknown id.
		if (form == null || !form.getCompanyId().equals(companyId)) {
			throw new ApprNotFoundException("action copy form not found: " + id);
		}
		return form;
	}

	private static ActionCopyFormModel toModel(ActionCopyForm form) {
		ActionCopyFormModel model = new ActionCopyFormModel();
		BeanUtils.copyProperties(form, model);
		return model;
	}
}
