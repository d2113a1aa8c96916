package com.evladex.go.ehr.attnd.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.ehr.attnd.domain.AttndGroup;
import com.evladex.go.ehr.attnd.domain.model.AttndGroupModel;
import com.evladex.go.ehr.attnd.repository.AttndGroupRepository;

/**
 * A company's attendance groups.
 */
@Service
@Transactional(readOnly = true)
public class AttndGroupWebService {

	@Autowired
	private AttndGroupRepository attndGroupRepository;

	/** The company's groups in their order. */
	public List<AttndGroupModel> getList(Long companyId) {
		return attndGroupRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId).stream().map(this::toModel).collect(Collectors.toList());
	}

	private AttndGroupModel toModel(AttndGroup group) {
		AttndGroupModel model = new AttndGroupModel();
		model.setId(group.getId());
		model.setName(group.getName());
		model.setSortOrder(group.getSortOrder());
		return model;
	}
}
