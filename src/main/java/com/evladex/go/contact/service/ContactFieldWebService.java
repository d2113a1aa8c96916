/*
 * Stores, for each user, which contact fields his lists show and in what order, as ContactField
 * rows numbered by sortOrder. A user with no rows gets every name in ContactModel.CSVType.FIELDS,
 * all visible, in that array's order. Saving replaces all of his rows at once.
 */
package com.evladex.go.contact.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.contact.domain.ContactField;
import com.evladex.go.contact.domain.model.ContactFieldModel;
import com.evladex.go.contact.domain.model.ContactModel;
import com.evladex.go.contact.repository.ContactFieldRepository;

/**
 * The contact fields each user's lists show, in his order; every field shown until he saves his own.
 */
@Service
@Transactional
public class ContactFieldWebService {

	@Autowired
	private ContactFieldRepository contactFieldRepository;

	@Transactional(readOnly = true)
	public List<ContactFieldModel> getUserContactFields(Long userId) {
		List<ContactField> fields = contactFieldRepository.findByUserIdOrderBySortOrderAsc(userId);
		if (fields.isEmpty()) {
			// The defaults are built fresh on each call and never stored, so they follow FIELDS
			// until the user first saves.
			return Arrays.stream(ContactModel.CSVType.FIELDS).map(name -> new ContactFieldModel(name, true)).collect(Collectors.toList());
		}
		return fields.stream().map(field -> new ContactFieldModel(field.getName(), field.isVisible())).collect(Collectors.toList());
	}

	/** Keeps the fields in their order (BadRequestException for a name that is no contact field). */
	public void saveUserContactFields(Long userId, List<ContactFieldModel> models) {
		List<ContactField> fields = new ArrayList<>();
		for (ContactFieldModel model : models) {
			// Names are checked against the same FIELDS list the defaults come from. A bad name
			// stops the save before anything is deleted.
			if (!Arrays.asList(ContactModel.CSVType.FIELDS).contains(model.getName())) {
				throw new BadRequestException("no contact field " + model.getName());
			}
			ContactField field = new ContactField();
			field.setUserId(userId);
			field.setName(model.getName());
			field.setVisible(model.isVisible());
			// sortOrder is the position in the request, so the first model gets 0.
			field.setSortOrder(fields.size());
			fields.add(field);
		}
		// Deleting and then inserting replaces the whole set. An empty list leaves the user with
		// no rows, which puts him back on the defaults.
		contactFieldRepository.deleteByUserId(userId);
		contactFieldRepository.save(fields);
	}
}
