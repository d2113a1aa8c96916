/*
 * Lists, creates, renames, reorders and deletes a company's attendance groups, turning each
 * AttndGroup entity into an AttndGroupModel through toModel. create and update both go through
 * save, which rejects an empty name and trims it. update, get, deleteGroups and updateSortOrder
 * find each group through find, which throws NotFoundException for an unknown id. The class
 * defaults to read-only transactions, and each writing method declares its own writable one.
 */
package com.evladex.go.ehr.attnd.service;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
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
		// Ties in sortOrder are broken by ascending id, so the list order stays stable when
		// several groups share one sortOrder.
		return attndGroupRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId).stream().map(this::toModel).collect(Collectors.toList());
	}

	@Transactional
	public AttndGroupModel create(AttndGroupModel model, Long companyId) {
		// The new group has no id yet, and its company comes from the caller rather than from the
		// model.
		AttndGroup group = new AttndGroup();
		group.setCompanyId(companyId);
		return save(group, model);
	}

	@Transactional
	public AttndGroupModel update(AttndGroupModel model) {
		// The group keeps the company it was created with, since save never touches companyId.
		return save(find(model.getId()), model);
	}

	public AttndGroupModel get(long id) {
		return toModel(find(id));
	}

	@Transactional
	public void deleteGroups(List<Long> ids) {
		// Each id is looked up before its delete, so an unknown id throws NotFoundException
		// partway through the list.
		ids.forEach(id -> attndGroupRepository.delete(find(id)));
	}

	/** The groups in the order of the ids. */
	@Transactional
	public void updateSortOrder(List<Long> ids) {
		// The list position becomes the sortOrder: ids [7, 3, 9] give group 7 order 0, group 3
		// order 1 and group 9 order 2. Groups not in the list keep their old order.
		for (int i = 0; i < ids.size(); i++) {
			find(ids.get(i)).setSortOrder(i);
		}
	}

	private AttndGroupModel save(AttndGroup group, AttndGroupModel model) {
		// A missing name rejects the request before anything on the group is changed.
		if (StringUtil.isEmpty(model.getName())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The name is stored trimmed. The model's sortOrder is copied as given, with no range or
		// uniqueness check.
		group.setName(model.getName().trim());
		group.setSortOrder(model.getSortOrder());
		return toModel(attndGroupRepository.save(group));
	}

	private AttndGroup find(Long id) {
		// A null result becomes NotFoundException, so callers never receive null.
		AttndGroup group = attndGroupRepository.findOne(id);
		if (group == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return group;
	}

	private AttndGroupModel toModel(AttndGroup group) {
		AttndGroupModel model = new AttndGroupModel();
		model.setId(group.getId());
		model.setName(group.getName());
		model.setSortOrder(group.getSortOrder());
		return model;
	}
}
