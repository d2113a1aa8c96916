/*
 * Routes the main task REST API: task create, read, update and delete, and workflow transitions.
 * It also lists editable or writable attributes, pages through the per-user task lists, folder
 * listings and department member tasks, serves attachment downloads and exports a folder's tasks
 * as CSV. Every handler delegates to the task web service. Downloads fetch an AttachFile through
 * the service and stream it with AttachFileHelper, turning any failure into NotFoundException. In
 * paged endpoints the query parameter named offset is the page size, not a row offset.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.controller.api.ApiBaseController;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.model.MemberTasksModel;
import com.evladex.go.task.model.TaskActionModel;
import com.evladex.go.task.model.TaskModel;
import com.evladex.go.task.model.TaskSimpleModel;
import com.evladex.go.task.service.TaskService;
import com.evladex.go.task.service.TaskWebService;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskController extends ApiBaseController {
	
	@Autowired
	private TaskWebService service;
	
	@Autowired
	AttachFileHelper attachFileHelper;

	@RequestMapping(value = "/task", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<TaskModel> create(@RequestBody TaskModel taskModel) {
		// The folder id is read from the body and passed next to the whole model, so the folder
		// comes from the JSON and not from the URL.
		TaskModel task = service.create(taskModel.getFolderId(), taskModel);
		return buildResponse(task);
	}
	
	@RequestMapping(value = "/task/{taskId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskModel> getTask(@PathVariable long taskId) {
		TaskModel task = service.getTask(taskId);
		return buildResponse(task);
	}
	
	@RequestMapping(value = "/task/{taskId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TaskModel> save(@PathVariable long taskId, @RequestBody TaskModel taskModel) {
		// The path id overwrites any id in the body, so the URL decides which task is saved.
		taskModel.setId(taskId);
		TaskModel task = service.save(taskModel);
		return buildResponse(task);
	}
	
	@RequestMapping(value = "/task/{taskId}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response delete(@PathVariable long taskId) {
		service.delete(taskId);
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/task/{taskId}/logs", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<ActionLogModel>> getLogs(@PathVariable long taskId, @RequestParam(defaultValue = "0") int page, @RequestParam(value = "offset", defaultValue = "5") int size) {
		PageModel<ActionLogModel> logs = service.getLogs(taskId, page, size);
		return buildResponse(logs);
	}
	
	@RequestMapping(value = "/task/{taskId}/action", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskActionModel>> getActions(@PathVariable long taskId) {
		List<TaskActionModel> actions = service.getActions(taskId);
		return buildResponse(actions);
	}
	
	@RequestMapping(value = "/task/{taskId}/action/{transitionId}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TaskModel> doAction(@PathVariable long taskId, @PathVariable long transitionId) {	
		// After the transition the task is read again, so the response shows the state the action
		// produced rather than the state before it.
		service.doAction(taskId, transitionId);
		TaskModel task = service.getTask(taskId);
		return buildResponse(task);
	}
	
	@RequestMapping(value = "/task/{taskId}/attribute/editable", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<Task.TaskAttribute>> getEditableAttributes(@PathVariable long taskId) {
		List<Task.TaskAttribute> attributes = service.getEditableAttributes(taskId);
		return buildResponse(attributes);	
	}
	
	@RequestMapping(value = "/task/attribute/writable/{issueTypeId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<Task.TaskAttribute>> getWritableAttributes(@PathVariable long issueTypeId) {
		List<Task.TaskAttribute> attributes = service.getWritableAttributes(issueTypeId);
		return buildResponse(attributes);
	}
	
	@RequestMapping(value = "/task/assigned", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getAssignedTasks(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size) {
		// Both parameters are optional. A bare request returns page 0 with 20 items, and
		// ?page=2&offset=10 asks for page 2 with 10 items.
		PageModel<TaskSimpleModel> pageModel = service.getAssignedTasks(page, size);
		return buildResponse(pageModel);
	}
	
	@RequestMapping(value = "/task/approvable", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getApprovableTasks(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size) {
		// Same paging contract as the assigned list; which tasks qualify is decided by the
		// service.
		PageModel<TaskSimpleModel> pageModel = service.getApprovableTasks(page, size);
		return buildResponse(pageModel);
	}
	
	@RequestMapping(value = "/task/referred", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getReferredTasks(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size) {
		// Same defaults as the other per-user lists: page 0, size 20.
		PageModel<TaskSimpleModel> pageModel = service.getReferredTasks(page, size);
		return buildResponse(pageModel);
	}
	
	@RequestMapping(value = "/task/associated", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getAssociatedTasks(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size) {
		// Same defaults as the other per-user lists: page 0, size 20.
		PageModel<TaskSimpleModel> pageModel = service.getAssociatedTasks(page, size);
		return buildResponse(pageModel);
	}
	
	@RequestMapping(value = "/task/requested", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getRequestedTasks(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size) {
		// Same defaults as the other per-user lists: page 0, size 20.
		PageModel<TaskSimpleModel> pageModel = service.getRequestedTasks(page, size);
		return buildResponse(pageModel);
	}
	
	@RequestMapping(value="/task/{taskId}/download/{attachId}", method=RequestMethod.GET)
	@ResponseBody
	public void downloadFile(
			@PathVariable("taskId") long taskId,
			@PathVariable("attachId") long attachId,
			HttpServletRequest request, HttpServletResponse response) {
		// The handler writes the file directly to the response and returns nothing. Catching
		// Exception means a failed lookup and a failed stream both surface as NOT_FOUND, with the
		// cause kept.
		try{
			AttachFile attachFile = service.getAttachFile(taskId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		}catch(Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	@RequestMapping(value="/task/activity/{activityId}/download/{attachId}", method=RequestMethod.GET)
	@ResponseBody
	public void downloadActivityFile(
			@PathVariable("activityId") long activityId,
			@PathVariable("attachId") long attachId,
			HttpServletRequest request, HttpServletResponse response) {
		try{
			// The attachment is looked up under the activity, so an attach id is resolved in the
			// context of the given activity.
			AttachFile attachFile = service.getActivityAttachFile(activityId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		}catch(Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	@RequestMapping(value="/task/activity/{activityId}/comment/{commentId}/download/{attachId}", method=RequestMethod.GET)
	@ResponseBody
	public void downloadActivityCommentFile(
			@PathVariable("activityId") long activityId,
			@PathVariable("attachId") long attachId,
			@PathVariable("commentId") long commentId,
			HttpServletRequest request, HttpServletResponse response) {
		try{
			// The handler's parameters are declared in a different order from the path, but
			// binding goes by name. The service receives activity, comment, then attach id.
			AttachFile attachFile = service.getActivityCommentAttachFile(activityId, commentId, attachId);
			attachFileHelper.downloadAttachFile(attachFile, request, response);
		}catch(Exception e) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND, e);
		}
	}
	
	@RequestMapping(value = "/task/folder/{folderId}/task", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getFolderTasks(
			@PathVariable long folderId,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value="offset", defaultValue = "20") int offset,
			@RequestParam(required = false) TaskService.SearchKeywordType searchType,
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, value="property") String sort,
			@RequestParam(required = false) String direction) {
		// searchType, keyword, sort (query name "property") and direction are optional and may
		// arrive null. Note that the service takes sort and direction before searchType and
		// keyword, unlike the declaration order.
		PageModel<TaskSimpleModel> result = service.getFolderTasks(folderId, page, offset, sort, direction, searchType, keyword);
		return buildResponse(result);
	}
	
	@RequestMapping(value = "/task/folder/{folderId}/task/search", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskSimpleModel>> getFolderTasksViaSearcher(
			@PathVariable long folderId,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value="offset", defaultValue = "20") int offset,
			@RequestParam(required = false) TaskService.SearchKeywordType searchType,
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, value="property") String sort,
			@RequestParam(required = false) String direction) {
		// Takes the same parameters and passes them in the same order as getFolderTasks, but calls
		// a different service method.
		PageModel<TaskSimpleModel> result = service.getFolderTasksViaSearcher(folderId, page, offset, sort, direction, searchType, keyword);
		return buildResponse(result);
	}
	
	@RequestMapping(value = "/task", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteTasks(
			@RequestParam(value="id") Long[] taskIds) {
		// Ids arrive as repeated query parameters; for example, ?id=3&id=7 binds to {3, 7}.
		// Because @RequestParam is required by default, a request with no id fails at binding
		// before the service is called.
		service.deleteTasks(taskIds);
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value="/task/depts/{deptId}", method=RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<MemberTasksModel>> getDeptMemberTasks(
			@PathVariable long deptId,
			@RequestParam(value = "fromDate") Date fromDate,
			@RequestParam(value = "toDate") Date toDate,
			@RequestParam(defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "10") int size) {
		// fromDate and toDate are required. page defaults to 0 and the page size, taken from
		// "offset", defaults to 10, half the task-list default.
		PageModel<MemberTasksModel> result = service.getDeptMemberTasks(deptId, fromDate, toDate, page, size);
		return buildResponse(result);
	}
	
	@RequestMapping(value = "/task/download/{folderId}", method= RequestMethod.GET, produces={"text/csv", "application/json"})
	@ResponseBody
	public CsvResponse downloadTaskListAsCSV(@PathVariable long folderId,
            @RequestParam(required = false) TaskService.SearchKeywordType searchType,
            @RequestParam(required = false) String keyword,
            @RequestParam(required = false, value="property") String sort,
            @RequestParam(required = false) String direction){
		// first page with up to 65536 rows
		return service.getCsvModel(folderId, 0, 65536, sort, direction, searchType, keyword);
	}
}
