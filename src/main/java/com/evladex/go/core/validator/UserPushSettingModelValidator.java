/*
 * Spring Validator for push setting models: validate reports, under the category field, a setting
 * whose resource is set while its category is empty.
 */
package com.evladex.go.core.validator;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.model.UserPushSettingModel;

/**
 * A push setting names a resource only together with its category.
 */
public class UserPushSettingModelValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return UserPushSettingModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		UserPushSettingModel model = (UserPushSettingModel) target;
		// A resource of "inbox" with a category of "" is rejected; an empty resource passes
		// whatever the category.
		if (StringUtil.isNotEmpty(model.getResource()) && StringUtil.isEmpty(model.getCategory())) {
			errors.rejectValue("category", "required", "a resource needs its category");
		}
	}
}
