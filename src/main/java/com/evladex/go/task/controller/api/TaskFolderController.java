/*
 * Exposes task-folder and issue-type HTTP endpoints as a thin Spring controller. Each handler
 * binds path, query or JSON body values and forwards them to TaskFolderWebService or
 * TaskIssueTypeWebService. It then wraps the result with buildResponse, or answers with
 * buildOkResponse or Response.createSuccessResponse when there is nothing to return. Apart from
 * the three injected beans no state is held. Only two handlers do work of their own: the separator
 * alignment turns untyped JSON maps into models, and the statuses endpoint reduces TaskStatus
 * objects to their names.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SeparableModel;
import com.evladex.go.core.domain.model.SeparatorModel;
import com.evladex.go.core.domain.model.SimpleDeptModel;
import com.evladex.go.task.domain.TaskStatus;
import com.evladex.go.task.model.TaskDepartmentModel;
import com.evladex.go.task.model.TaskFieldModel;
import com.evladex.go.task.model.TaskFolderModel;
import com.evladex.go.task.model.TaskFolderPresentModel;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskIssueTypeModel;
import com.evladex.go.task.model.TaskIssueTypePolicyModel;
import com.evladex.go.task.service.TaskFolderService;
import com.evladex.go.task.service.TaskFolderWebService;
import com.evladex.go.task.service.TaskIssueTypeWebService;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The injected fields are set once and then only read by the handlers, so concurrent requests
 * share nothing mutable held in this class.
 */
@Controller
public class TaskFolderController extends BaseTaskFolderController {
	@Autowired
	private TaskFolderWebService webService;
	@Autowired
	private TaskIssueTypeWebService issueTypeWebService;
	/**
	 * Used only by alignSeparationNodes, to convert loosely typed request maps into SeparatorModel
	 * or TaskFolderSimpleModel instances.
	 */
	@Autowired
	private ObjectMapper objectMapper;
	
	@RequestMapping(value = "/task/type", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskIssueTypeModel>> getTypes() {
		List<TaskIssueTypeModel> types = issueTypeWebService.getIssueTypes();
		return buildResponse(types);
	}
	
	@RequestMapping(value = "/task/folder", method = RequestMethod.POST)
	@ResponseBody
	public ResponseWrapper<TaskFolderModel> create(@RequestBody TaskFolderModel folderModel) {
		// The department comes from the request body rather than the URL, so a client must send
		// deptId inside the folder JSON for the service to receive it.
		TaskFolderModel folder = webService.create(folderModel.getDeptId(), folderModel);
		return buildResponse(folder);
	}
	
	@RequestMapping(value = "/task/folder/{id}", method = RequestMethod.PUT)
	@ResponseBody
	public ResponseWrapper<TaskFolderModel> save(@PathVariable long id, @RequestBody TaskFolderModel folderModel) {
		// The path id overwrites any id in the body before saving, so PUT /task/folder/7 with a
		// body id of 9 saves folder 7.
		folderModel.setId(id);
		TaskFolderModel folder = webService.save(folderModel);
		return buildResponse(folder);
	}
	
	@RequestMapping(value = "/task/folder/{id}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskFolderModel> getFolder(@PathVariable long id) {
		TaskFolderModel folder = webService.getFolder(id);
		return buildResponse(folder);
	}
	
	@RequestMapping(value = "/task/folder/{id}", method = RequestMethod.DELETE)
	@ResponseBody
	public Response delete(@PathVariable long id) {
		webService.delete(id);
		return Response.createSuccessResponse();
	}
	
	@RequestMapping(value = "/task/field/predefined", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskFieldModel>> getPredefinedFields() {
		List<TaskFieldModel> fields = webService.getPredefinedTaskFields();
		return buildResponse(fields);
	}
	
	@RequestMapping(value = "/task/folder/dept", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskDepartmentModel>> getAccessableDepartmentFolders() {
		List<TaskDepartmentModel> folders = webService.getAccessableDepartmentFolders();
		return buildResponse(folders);
	}
	
	/**
	 * The "/low" variants return lighter shapes: SimpleDeptModel here and TaskFolderSimpleModel
	 * below, instead of the TaskDepartmentModel returned by "/task/folder/dept".
	 */
	@RequestMapping(value = "/task/folder/dept/low", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SimpleDeptModel>> getAccessableDepartments() {
		List<SimpleDeptModel> folders = webService.getAccessableDepartments();
		return buildResponse(folders);
	}
	
	@RequestMapping(value = "/task/folder/dept/{deptId}/low", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskFolderSimpleModel>> getAccessableFolders(@PathVariable long deptId) {
		List<TaskFolderSimpleModel> folders = webService.getAccessableFolders(deptId);
		return buildResponse(folders);
	}
	
	@RequestMapping(value = "/task/folder/public", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskDepartmentModel>> getPublicFolders() {
		List<TaskDepartmentModel> folders = webService.getPublicFolders();
		return buildResponse(folders);
	}
	
	@RequestMapping(value = "/task/folder/dept/{deptId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskDepartmentModel> getDepartmentFolders(@PathVariable long deptId) {
		TaskDepartmentModel departmentFolders = webService.getDepartmentFolders(deptId);
		return buildResponse(departmentFolders);
	}

    /**
     * <pre>
     *  TaskFolder와 TaskFolderSeparator를 설정한다.
     * </pre>
     */
	@RequestMapping(value = "/task/folder/dept/{deptId}", method = RequestMethod.PUT)
    @ResponseBody
    public Response alignSeparationNodes(@PathVariable long deptId, @RequestBody List<Map<String, Object>> orderedSeparables){
        // The list keeps the request order, and that sequence is what the service receives, so
        // reordering items in the client payload reorders the saved nodes.
        List<SeparableModel> orderedSeparableModels = new ArrayList<SeparableModel>();
        for(Map<String, Object> separable : orderedSeparables){
            // Only the presence of the "separator" key decides the type, not its value, so even a
            // null value yields a SeparatorModel. For example, {"separator":…} becomes a
            // SeparatorModel while {"id":5,"name":"A"} becomes a TaskFolderSimpleModel. Jackson
            // reports conversion failures as IllegalArgumentException.
            if(separable.containsKey("separator")){
                orderedSeparableModels.add(objectMapper.convertValue(separable, SeparatorModel.class));
            }else{
                orderedSeparableModels.add(objectMapper.convertValue(separable, TaskFolderSimpleModel.class));
            }
        }
        webService.alignSeparationNodes(deptId, orderedSeparableModels);
		return buildOkResponse();
    }

	@RequestMapping(value = "/task/folder/stop", method = RequestMethod.PUT)
	@ResponseBody
	public Response stopFolders(@RequestParam(value = "id") long[] folderIds) {
		webService.stopFolders(folderIds);
		return Response.createSuccessResponse();
	}

	@RequestMapping(value = "/task/folder", method = RequestMethod.DELETE)
	@ResponseBody
	public Response deleteFolders(@RequestParam(value = "id") long[] folderIds) {
		webService.deleteFolders(folderIds);
		return Response.createSuccessResponse();
	}

	@RequestMapping(value = "/task/folder/restart", method = RequestMethod.PUT)
	@ResponseBody
	public Response restartFolders(@RequestParam(value = "id") long[] folderIds) {
		webService.restartFolders(folderIds);
		return Response.createSuccessResponse();
	}

	/**
	 * This shares its path with the PUT above but only reads. The page number is zero-based, the
	 * "offset" parameter is actually the page size (default 20), and sorting defaults to closedAt
	 * descending.
	 */
	@RequestMapping(value = "/task/folder/stop", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<TaskFolderSimpleModel>> getStoppedFolders(@RequestParam(required = false, value = "page", defaultValue = "0") int page,
																				   @RequestParam(required=false, value="offset", defaultValue = "20") int size,
																				   @RequestParam(required=false, value="property", defaultValue = "closedAt") String sort,
																				   @RequestParam(required=false, value="direction", defaultValue = "desc") String direction) {
		PageModel<TaskFolderSimpleModel> pageModel = webService.getStoppedFolders(page, size, sort, direction);
		return buildResponse(pageModel);
	}

    /**
     * subDeptId is a nullable Long that reaches the service as null when omitted. The "status"
     * text binds to a FolderStatus constant by name, defaulting to Live, and a name with no
     * matching constant fails binding.
     */
    @RequestMapping(value = "/task/folder/subdept", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<PageModel<TaskFolderSimpleModel>> getSubDepartmentsFolders(@RequestParam(required = false, value = "page", defaultValue = "0") int page,
                                                                                      @RequestParam(required=false, value="offset", defaultValue = "20") int size,
                                                                                      @RequestParam(required=false, value="property", defaultValue = "departmentName") String sort,
                                                                                      @RequestParam(required=false, value="direction", defaultValue = "asc") String direction,
                                                                                      @RequestParam(required=false, value="subDeptId") Long subDeptId,
                                                                                      @RequestParam(required=false, value="status", defaultValue = "Live") TaskFolderService.FolderStatus status) {
        PageModel<TaskFolderSimpleModel> pageModel = webService.getSubDepartmentsFolders(page, size, sort, direction, subDeptId, status);
        return buildResponse(pageModel);
    }
	
	/**
	 * Uses a smaller default page size (5) than the other paged listings, which default to 20.
	 */
	@RequestMapping(value = "/task/folder/{folderId}/share", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<PageModel<CircleNodeModel>> getFolderCircle(@PathVariable long folderId,
																	   @RequestParam(required = false, value = "page", defaultValue = "0") int page,
																	   @RequestParam(required=false, value="offset", defaultValue = "5") int size) {
		PageModel<CircleNodeModel> circleNodes = webService.getFolderCircle(folderId, page, size);
		return buildResponse(circleNodes);
	}
	
	@RequestMapping(value = "/task/folder/favorite", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<TaskFolderSimpleModel>> getFavoriteFolders() {
		List<TaskFolderSimpleModel> folders = webService.getFavoriteFolders();
		return buildResponse(folders);
	}
	
	/**
	 * The body list's order is handed to the service as is, so the client sends the favorites
	 * already in their new order.
	 */
	@RequestMapping(value = "/task/folder/favorite", method = RequestMethod.PUT)
	@ResponseBody
	public Response alignFavoriteFolders(@RequestBody List<TaskFolderSimpleModel> models) {
		webService.alignFavoriteFolders(models);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/task/folder/{folderId}/favorite", method = RequestMethod.POST)
	@ResponseBody
	public Response addFavorite(@PathVariable long folderId) {
		webService.addFavorite(folderId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/task/folder/{folderId}/favorite", method = RequestMethod.DELETE)
	@ResponseBody
	public Response removeFavorite(@PathVariable long folderId) {
		webService.removeFavorite(folderId);
		return buildOkResponse();
	}
	
	@RequestMapping(value = "/task/folder/present", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskFolderPresentModel> getFolderPresent() {
		TaskFolderPresentModel model = webService.getFolderPresent();
		return buildResponse(model);
	}
	
	@RequestMapping(value = "/task/type/{issueTypeId}", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<TaskIssueTypePolicyModel> getIssueType(@PathVariable long issueTypeId) {
		TaskIssueTypePolicyModel model = issueTypeWebService.getIssueType(issueTypeId);
		return buildResponse(model);
	}

    @RequestMapping(value = "/task/statuses", method = RequestMethod.GET)
    @ResponseBody
    public ResponseWrapper<List<String>> getTaskStatusNames(@RequestParam(value = "folderId[]", required = true) List<Long> folderIds) {
        List<TaskStatus> statuses = webService.getTaskStatuesByFolderIds(folderIds);
        List<String> statusName = new ArrayList<>();
        // Names are collected in the order the service returns, duplicates included; for example,
        // two folders that both have "Open" give ["Open", "Open"]. The list then goes through
        // CollectionUtil.set before being wrapped.
        for (TaskStatus taskStatus : statuses) {
            statusName.add(taskStatus.getName());
        }
        return buildResponse(CollectionUtil.set(statusName));
    }
}
