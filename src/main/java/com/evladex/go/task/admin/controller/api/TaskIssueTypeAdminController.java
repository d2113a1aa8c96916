/*
 * Admin endpoints to list, read, create, update and delete issue types, and to look up one status
 * within a type. Each handler is a thin pass-through: it reads path, query or body values, calls
 * the issue type web service, and wraps the result with the base controller's buildResponse or
 * buildOkResponse. The only logic of its own is that the update handler takes the id from the URL
 * rather than the body.
 */
package com.evladex.go.task.admin.controller.api;

import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.task.model.TaskIssueTypePolicyModel;
import com.evladex.go.task.model.TaskIssueTypePolicySimpleModel;
import com.evladex.go.task.model.TaskStatusModel;
import com.evladex.go.task.service.TaskFolderService;
import com.evladex.go.task.service.TaskIssueTypeWebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskIssueTypeAdminController extends ApiBaseController {

	@Autowired
	private TaskIssueTypeWebService issueTypeWebService;

	/**
	 * 회사 내 이슈타입 목록을 반환합니다.
	 * @param page
	 * @param size
	 * @param keywordType
	 * @param keyword
	 * @param sort
	 * @param direction
	 */
	@RequestMapping(value = "/task/type", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<PageModel<TaskIssueTypePolicySimpleModel>> getIssueTypes(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size,
			@RequestParam(required = false) TaskFolderService.IssueTypeSearchKeywordType keywordType,
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, value = "property", defaultValue = "createdAt") String sort,
			@RequestParam(required = false, defaultValue = "asc") String direction){
		// Defaults are page 0, 20 items per page, sorted by createdAt ascending; the page size
		// arrives as the offset parameter. keywordType is bound from the request string to the
		// IssueTypeSearchKeywordType enum, so an unknown value fails binding before this method
		// runs.
		PageModel<TaskIssueTypePolicySimpleModel> result = issueTypeWebService.getIssueTypes(page, size, sort, direction, keywordType, keyword);
		return buildResponse(result);
	}

	/**
	 * 특정 이슈타입의 정보를 반환합니다.
	 * @param issueTypeId
	 */
	@RequestMapping(value = "/task/type/{issueTypeId}", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<TaskIssueTypePolicyModel> getIssueType(@PathVariable long issueTypeId){
		TaskIssueTypePolicyModel model = issueTypeWebService.getIssueType(issueTypeId);
		return buildResponse(model);
	}

	/**
	 * 이슈타입을 생성합니다.
	 * @param model
	 */
	@RequestMapping(value = "/task/type", method = RequestMethod.POST)
	public @ResponseBody ResponseWrapper<TaskIssueTypePolicyModel> create(@RequestBody TaskIssueTypePolicyModel model){
		// The client receives the model returned by the service, not an echo of the request body.
		TaskIssueTypePolicyModel newModel = issueTypeWebService.create(model);
		return buildResponse(newModel);
	}

	/**
	 * 특정 이슈타입의 정보를 수정합니다.
	 * @param issueTypeId
	 * @param model
	 */
	@RequestMapping(value = "/task/type/{issueTypeId}", method = RequestMethod.PUT)
	public @ResponseBody ResponseWrapper<TaskIssueTypePolicyModel> save(@PathVariable long issueTypeId, @RequestBody TaskIssueTypePolicyModel model){
		// The path id overwrites any id in the body, so the URL alone decides which issue type is
		// updated.
		model.setId(issueTypeId);
		TaskIssueTypePolicyModel savedModel = issueTypeWebService.save(model);
		return buildResponse(savedModel);
	}

	/**
	 * 이슈타입을 복수개 삭제합니다.
	 * @param idsModel
	 */
	@RequestMapping(value = "/task/type", method = RequestMethod.DELETE)
	public @ResponseBody Response deleteIssueTypes(@RequestBody IdsModel idsModel){
		// Hands all ids from the body to the service in one call and answers with a plain ok
		// response that carries no data.
		issueTypeWebService.deleteIssueTypes(idsModel.getIds());
		return buildOkResponse();
	}

	/**
	 * 특정 이슈타입내의 특정 상태 정보를 반환합니다.
	 * @param issueTypeId
	 * @param statusId
	 */
	@RequestMapping(value = "/task/type/{issueTypeId}/status/{statusId}", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<TaskStatusModel> getTaskStatus(@PathVariable("issueTypeId") long issueTypeId, @PathVariable("statusId") long statusId){
		// Both path ids are handed to the service together; the status id is not looked up on its
		// own here.
		TaskStatusModel statusModel = issueTypeWebService.getTaskStatus(issueTypeId, statusId);
		return buildResponse(statusModel);
	}
}
