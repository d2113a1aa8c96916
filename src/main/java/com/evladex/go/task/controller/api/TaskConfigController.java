/*
 * Answers task-configuration lookups for the caller's company and reports whether the session user
 * can view the task calendar. getTaskConfig takes the company from the session user and calls the
 * config service. It translates the service's exceptions into the common NotFoundException, using
 * a separate message key for each. It then writes an audit entry only when the actor is a site
 * admin.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.ConfigField;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.service.AuditManagerForAdmin;
import com.evladex.go.task.model.TaskConfigModel;
import com.evladex.go.task.service.TaskConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskConfigController extends ApiBaseController {

	@Autowired
	private TaskConfigService configService;
	
	@Autowired
	private AuditManagerForAdmin auditManager;

	@RequestMapping(value = "/task/config", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskConfigModel> getTaskConfig() {
		// Starts as null; any failed lookup leaves by a throw, so only a value returned by the
		// service reaches buildResponse.
		TaskConfigModel returnModel = null;
		SessionUser actor = getSessionUser();
		try {
			returnModel = configService.getTaskConfigByCompany(actor.getCompanyId());
		} catch (NotFoundCompanyException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY, e);
		} catch (NotFoundException e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
		// Reached only after a successful lookup, so failed reads are never audited, and only site
		// admins are audited at all.
		if(actor.isSiteAdmin()) {
			auditManager.auditGetConfig(actor, ConfigField.TASK);
		}
		return buildResponse(returnModel);
	}
	
	@ResponseBody
	@RequestMapping(value = "/task/checkviewer", method = RequestMethod.GET)
	public ResponseWrapper<Boolean> checkTaskCalendarViewer() {
		// Company and user ids both come from the session; the request supplies nothing, so a
		// caller can only ask about itself.
		return buildResponse(configService.isTaskCalendarViewer(getSessionCompanyId(), getSessionUserId()));
	}
}
