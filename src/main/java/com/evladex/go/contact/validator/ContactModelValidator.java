package com.evladex.go.contact.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

import com.evladex.go.contact.domain.model.ContactModel;

/**
 * A contact needs a name; its fields hold at most 255 characters, its memo 4000. The error codes
 * are ExceptionMessageKey names.
 */
public class ContactModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ContactModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		ContactModel model = (ContactModel) target;
		ValidationUtils.rejectIfEmptyOrWhitespace(errors, "name", "BAD_REQUEST");
		for (String field : ContactModel.CSVType.FIELDS) {
			Object value = errors.getFieldValue(field);
			if (value != null && value.toString().length() > ("memo".equals(field) ? 4000 : 255)) {
				errors.rejectValue(field, "INVALID_DATA");
			}
		}
	}
}
