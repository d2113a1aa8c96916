package com.evladex.go.contact.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.contact.domain.model.ContactGroupModel;

/**
 * A group's name holds at most 255 characters. The error codes are ExceptionMessageKey names.
 */
public class ContactGroupModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ContactGroupModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		String name = ((ContactGroupModel) target).getName();
		if (name != null && name.length() > 255) {
			errors.rejectValue("name", "INVALID_DATA");
		}
	}
}
