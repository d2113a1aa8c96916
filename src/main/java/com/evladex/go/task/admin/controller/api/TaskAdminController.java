/*
 * Exposes one admin GET endpoint that returns a task usage summary. It adds no logic of its own:
 * the whole computation is delegated to the folder web service, and the result is wrapped with the
 * response builder inherited from the API base controller.
 */
package com.evladex.go.task.admin.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.task.model.TaskUsagePresentModel;
import com.evladex.go.task.service.TaskFolderWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskAdminController extends ApiBaseController {

	@Autowired
	private TaskFolderWebService folderWebService;

	/**
	 * 회사의 task 현황 요약을 보여줍니다.
	 */
	@RequestMapping(value="/task/present", method=RequestMethod.GET)
	public @ResponseBody ResponseWrapper<TaskUsagePresentModel> getTaskUsagePresent() {

		// No argument is passed, so any scoping of the summary is left to the service.
		TaskUsagePresentModel model = folderWebService.getTaskUsagePresent();

		return buildResponse(model);
	}
}
