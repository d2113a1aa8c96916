/*
 * Serves read-only task statistics for a department, broken down by folder or by member and
 * optionally narrowed to one folder, issue type or member. Each handler only binds query
 * parameters, forwards them to TaskPresentWebService and wraps the result with buildResponse; the
 * injected service is the only state.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskPresentModel;
import com.evladex.go.task.service.TaskPresentWebService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskPresentController extends ApiBaseController {
	@Autowired
	private TaskPresentWebService service;
	
	/**
	 * Dates stay strings here and are not checked, so parsing and validation are left to the
	 * service. startDate falls back to the literal "19800101", and an omitted endDate reaches the
	 * service as null.
	 */
	@RequestMapping(value = "/task/present/folders", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskPresentModel<TaskFolderSimpleModel>>> getTaskPresentByFolder(
			@RequestParam(value = "deptId") long deptId,
			@RequestParam(value = "startDate", defaultValue = "19800101") String startDate,
			@RequestParam(value = "endDate", required = false) String endDate,
			@RequestParam(value = "includingSharedFolders", defaultValue = "true") boolean includingSharedFolders) {
		List<TaskPresentModel<TaskFolderSimpleModel>> taskPresents 
			= service.getTaskPresentByFolder(deptId, startDate, endDate, includingSharedFolders);
		return buildResponse(taskPresents);
	}
	
	/**
	 * Unlike the plural endpoint, this one returns a single model for one folder and one issue
	 * type. Both ids are required, so a request missing either is rejected before the service
	 * call.
	 */
	@RequestMapping(value = "/task/present/folder", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskPresentModel<TaskFolderSimpleModel>> getFolderTaskPresent(
			@RequestParam(value = "folderId") long folderId,
			@RequestParam(value = "issueTypeId") long issueTypeId,
			@RequestParam(value = "startDate", defaultValue = "19800101") String startDate,
			@RequestParam(value = "endDate", required = false) String endDate) {
		TaskPresentModel<TaskFolderSimpleModel> taskPresent 
			= service.getFolderTaskPresent(folderId, issueTypeId, startDate, endDate);
		return buildResponse(taskPresent);
	}
	
	@RequestMapping(value = "/task/present/members", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskPresentModel<SimpleUserModel>>> getTaskPresentByMember(
			@RequestParam(value = "deptId") long deptId,
			@RequestParam(value = "startDate", defaultValue = "19800101") String startDate,
			@RequestParam(value = "endDate", required = false) String endDate) {
		List<TaskPresentModel<SimpleUserModel>> taskPresents 
			= service.getTaskPresentByMember(deptId, startDate, endDate);
		return buildResponse(taskPresents);
	}
	
	/**
	 * Adds folder and issue-type filters to the per-member breakdown. Each of the three ids is
	 * required, and date handling follows the same defaults as the other handlers.
	 */
	@RequestMapping(value = "/task/present/members/folder", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskPresentModel<SimpleUserModel>>> getFolderTaskPresentByMember(
			@RequestParam(value = "deptId") long deptId,
			@RequestParam(value = "folderId") long folderId,
			@RequestParam(value = "issueTypeId") long issueTypeId,
			@RequestParam(value = "startDate", defaultValue = "19800101") String startDate,
			@RequestParam(value = "endDate", required = false) String endDate) {
		List<TaskPresentModel<SimpleUserModel>> taskPresents 
			= service.getFolderTaskPresentByMember(deptId, folderId, issueTypeId, startDate, endDate);
		return buildResponse(taskPresents);
	}
	
	/**
	 * Returns one member's statistics for a single folder and issue type. All four ids are
	 * mandatory request parameters.
	 */
	@RequestMapping(value = "/task/present/member", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskPresentModel<SimpleUserModel>> getMemberTaskPresent(
			@RequestParam(value = "deptId") long deptId,
			@RequestParam(value = "memberId") long memberId,
			@RequestParam(value = "folderId") long folderId,
			@RequestParam(value = "issueTypeId") long issueTypeId,
			@RequestParam(value = "startDate", defaultValue = "19800101") String startDate,
			@RequestParam(value = "endDate", required = false) String endDate) {
		TaskPresentModel<SimpleUserModel> taskPresent 
			= service.getMemberTaskPresent(deptId, memberId, folderId, issueTypeId, startDate, endDate);
		return buildResponse(taskPresent);
	}
}
