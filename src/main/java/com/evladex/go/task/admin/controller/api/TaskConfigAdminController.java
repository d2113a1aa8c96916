/*
 * Admin endpoints for the task configuration: saving it, applying a default environment, and
 * reporting whether that default has been applied. A save first runs the app-config validator,
 * which turns the first field error into a bad-request exception. It then calls the config service
 * with the session user's company id and converts not-found failures into API not-found errors. An
 * audit entry is recorded only after the save succeeds. The response helpers and session accessors
 * come from the inherited task config controller.
 */
package com.evladex.go.task.admin.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.AppConfigModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.core.util.SimpleData;
import com.evladex.go.core.validator.AppConfigModelValidator;
import com.evladex.go.task.controller.api.TaskConfigController;
import com.evladex.go.task.model.TaskConfigModel;
import com.evladex.go.task.service.TaskConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskConfigAdminController extends TaskConfigController {

	@Autowired
	private TaskConfigService configService;

	@Autowired
	private AuditManagerForAdmin auditManager;

	@Autowired
	private AppConfigModelValidator appConfigValidator;

	/**
	 * Runs the app-config validator on the model and collects errors into a BindException. If any
	 * error is found, it throws a BadRequestException whose message key is the first field error's
	 * code. That code must match an ExceptionMessageKey constant name, since valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	private void requestAppConfigValidator(AppConfigModel configModel) throws BadRequestException {
		BindException errors = new BindException(
				configModel, configModel.getClass().getSimpleName());
		appConfigValidator.validate(configModel, errors);
		if (errors.hasErrors()) {
			FieldError firstError = errors.getFieldError();
			ExceptionMessageKey baseExceptionMessage = ExceptionMessageKey.valueOf(
					firstError.getCode());
			throw new BadRequestException(baseExceptionMessage, errors);
		}
	}

	@RequestMapping(value="/task/config", method={RequestMethod.PUT, RequestMethod.POST})
	public @ResponseBody ResponseWrapper<TaskConfigModel> saveTaskConfig(
			@RequestBody TaskConfigModel configModel) {
		// Validation runs before the service call, so an invalid model never reaches the save or
		// the audit step.
		requestAppConfigValidator(configModel);
		TaskConfigModel returnModel = null;
		try {
			returnModel = configService.saveTaskConfig(
					getSessionUser().getCompanyId(), configModel);
		} catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		// Reached only when the save returns normally, so a failed save leaves no audit record.
		auditManager.auditSaveConfig(getSessionUser(), ConfigField.TASK);
		return buildResponse(returnModel);
	}

	@RequestMapping(value="/task/config/init", method={RequestMethod.POST})
	public @ResponseBody Response initConfig() {
		// POST on this path builds the default task environment for the session's company, while
		// GET on the same path only reports whether it has been applied.
		configService.createDefaultEnvironment(getSessionCompanyId());
		return buildOkResponse();
	}

	@RequestMapping(value="/task/config/init", method={RequestMethod.GET})
	public @ResponseBody ResponseWrapper<SimpleData<Boolean>> isInitApplied() {
		boolean value = configService.isInitApplied(getSessionCompanyId());
		ResponseWrapper<SimpleData<Boolean>> result = new ResponseWrapper<SimpleData<Boolean>>();
		// The flag is returned as data under the key "init" inside a SimpleData wrapper, not as a
		// bare boolean.
		result.setData(new SimpleData<Boolean>("init", value));
		return result;
	}
}
