package com.evladex.go.contact.validator;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.contact.domain.model.ContactConfigModel;

/**
 * Checks a company's address book settings (two switches; any pair of values is valid).
 */
@Component
public class ContactConfigModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ContactConfigModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		if (!(target instanceof ContactConfigModel)) {
			errors.reject("INVALID_DATA");
		}
	}
}
