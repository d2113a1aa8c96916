/*
 * Admin endpoints for task folders: paged listings for the company or for one department, CSV
 * downloads of those listings, bulk attachment deletion, and adding or removing folder viewers.
 * The CSV endpoints fetch folder models through the web service and wrap each model in one of
 * three private inner row classes that turn it into a string array. Those rows are paired with
 * localized header names and a localized, timestamped filename in a CsvResponse. The row classes
 * are inner classes so they can use the controller's message helper to localize the status column.
 * Each row is positional, so its columns line up with the headers only if the field-key arrays
 * list them in the same order.
 */
package com.evladex.go.task.admin.controller.api;

import com.evladex.go.common.util.CollectionUtil;
import com.evladex.go.common.util.DateConverter;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.constants.CsvFieldConstants;
import com.evladex.go.core.controller.api.model.Response;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.CircleNodeModel;
import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.CsvResponse;
import com.evladex.go.core.domain.model.IdsModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.DeptWebService;
import com.evladex.go.task.controller.api.BaseTaskFolderController;
import com.evladex.go.task.model.TaskFolderSimpleModel;
import com.evladex.go.task.model.TaskIssueTypeModel;
import com.evladex.go.task.service.TaskFolderService;
import com.evladex.go.task.service.TaskFolderWebService;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskFolderAdminController extends BaseTaskFolderController {
	@Autowired
	private TaskFolderWebService webService;

	@Autowired
	private TaskFolderService folderService;

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	@Autowired
	private DeptWebService deptWebService;

	/**
	 * Resolves a message key through the message helper, passing the optional arguments for
	 * placeholder substitution.
	 */
	private String msg(String key, Object... args) {
		return messageSourceHelper.getMessage(key, args);
	}

	/**
	 * Localizes each key in turn to build the CSV header row; the result keeps the length and
	 * order of the key array.
	 */
	private List<String> msgs(String[] keys) {
		List<String> msgs = Lists.newArrayList();
		for (String key : keys) {
			msgs.add(msg(key));
		}
		return msgs;
	}

	/**
	 * 회사내 프로젝트 목록 출력
	 */
	@RequestMapping(value = "/task/folder", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<PageModel<TaskFolderSimpleModel>> getCompanyFolders(
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size,
			@RequestParam(required = false) TaskFolderService.FolderSearchKeywordType keywordType,
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, value = "property", defaultValue = "createdAt") String sort,
			@RequestParam(required = false, defaultValue = "desc") String direction
			){
		// Defaults are page 0 and 20 items per page, sorted by createdAt descending; the page size
		// arrives under the request parameter name offset.
		PageModel<TaskFolderSimpleModel> result = webService.getCompanyFolders(page, size, sort, direction, keywordType, keyword);
		return buildResponse(result);
	}

	/**
	 * 회사내 프로젝트 목록 다운로드
	 */
	@RequestMapping(value = "/task/folder/download", method = RequestMethod.GET, produces = {"text/csv", "application/json" })
	public @ResponseBody CsvResponse downloadCompanyFolders(
			@RequestParam(required = false) TaskFolderService.FolderSearchKeywordType keywordType,
			@RequestParam(required = false) String keyword,
			@RequestParam(required = false, value = "property", defaultValue = "createdAt") String sort,
			@RequestParam(required = false, defaultValue = "asc") String direction){
		// Page 0 with Integer.MAX_VALUE as the size asks for every matching folder in a single
		// page. Unlike the listing, the default sort direction here is ascending.
		PageModel<TaskFolderSimpleModel> result = webService.getCompanyFolders(0, Integer.MAX_VALUE, sort, direction, keywordType, keyword);
		List<TaskFolderCsvData> csvData = Lists.newArrayList();

		for (TaskFolderSimpleModel model : result.getContent()) {
			csvData.add(new TaskFolderCsvData(model));
		}

		// The current server time, formatted to the minute, fills the localized filename pattern,
		// so two downloads made in the same minute get the same name.
		String filename = msg("task.folder.download.filename", new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date()));
		List<String> fields = msgs(CsvFieldConstants.TASK_FOLDER_FIELDS);
		return new CsvResponse(fields, csvData, filename);
	}

	/**
	 * 부서내 프로젝트 목록 출력
	 */
	@RequestMapping(value="/task/department/{deptId}/folders", method = RequestMethod.GET)
	public @ResponseBody ResponseWrapper<PageModel<TaskFolderSimpleModel>> getDepartmentFolders(
			@PathVariable long deptId,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "20") int size,
			@RequestParam(required = false, defaultValue = "createdAt", value = "property") String sort,
			@RequestParam(required = false, defaultValue = "asc") String direction,
			@RequestParam(required = false, value = "statusFilter", defaultValue = "all") String statusFilterAsString
			){

		// The filter arrives as a string, defaulting to "all", and is converted to the
		// FolderStatus enum before the query.
		TaskFolderService.FolderStatus statusFilter = TaskFolderService.FolderStatus.toValue(statusFilterAsString);

		PageModel<TaskFolderSimpleModel> pageModel = webService.getFoldersByDept(page, size, sort, direction, deptId, statusFilter);

		return buildResponse(pageModel);
	}


	/**
	 * 부서내 프로젝트 목록 다운로드
	 */
	@RequestMapping(value="/task/department/{deptId}/folders/download", method = RequestMethod.GET, produces = {"text/csv", "application/json" })
	public @ResponseBody CsvResponse downloadDepartmentFolders(
			@PathVariable long deptId,
			@RequestParam(required = false, defaultValue = "0") int page,
			@RequestParam(required = false, value = "offset", defaultValue = "9999") int size,
			@RequestParam(required = false, defaultValue = "createdAt", value = "property") String sort,
			@RequestParam(required = false, defaultValue = "asc") String direction,
			@RequestParam(required = false, value = "statusFilter", defaultValue = "all") String statusFilterAsString
			){

		// This is the same query as the department listing, but the default page size is 9999. A
		// download without paging parameters therefore holds at most 9999 folders; callers can
		// pass page and offset to reach others.
		TaskFolderService.FolderStatus statusFilter = TaskFolderService.FolderStatus.toValue(statusFilterAsString);

		PageModel<TaskFolderSimpleModel> pageModel = webService.getFoldersByDept(page, size, sort, direction, deptId, statusFilter);

		// Whether the department is deleted picks both the header set and the row class. Deleted
		// departments get name, size and deleted-department viewers; live ones get name, status,
		// share targets and size.
		boolean deletedDept = deptWebService.getSimpleDeptModel(deptId).isDeletedDept();

		List<BaseTaskFolderCsvData> csvData = Lists.newArrayList();
		String[] taskFields;

		if (deletedDept) {
			taskFields = CsvFieldConstants.ADMIN_DELETED_DEPT_TASK_FILEDS;
			for (TaskFolderSimpleModel model : pageModel.getContent()) {
				csvData.add(new DeletedDeptTaskFolderCsvData(model));
			}
		} else {
			taskFields = CsvFieldConstants.ADMIN_TASK_FILEDS;
			for (TaskFolderSimpleModel model : pageModel.getContent()) {
				csvData.add(new DeptTaskFolderCsvData(model));
			}
		}
		// Headers are localized after the branch so they match whichever field set was chosen.
		List<String> fields = msgs(taskFields);


		String filename = msg("task.folder.download.filename", new SimpleDateFormat("yyyy-MM-dd_HH-mm").format(new Date()));


		return new CsvResponse(fields, csvData, filename);
	}

	/**
	 * 프로젝트 다수의 첨부파일을 모두 삭제합니다.
	 */
	@RequestMapping(value="/task/folder/attach", method=RequestMethod.DELETE)
	public @ResponseBody Response deleteAttachFileByFolders(@RequestBody IdsModel idsModel){
		// The ids come from the body of a DELETE request and are handed to the service unchanged.
		folderService.deleteAttachFileByFolders(idsModel.getIds());
		return new Response();
	}


	/**
	 * 프로젝트 다수에 대하여 뷰어를 등록합니다.
	 *
	 * @param idsModel
	 * @param userId
	 * @return HTTP 200 ok
	 */
	@RequestMapping(value = "/task/folder/viewer/{userId}", method =  RequestMethod.POST)
	public @ResponseBody Response setFolderViewer(@RequestBody IdsModel idsModel, @PathVariable("userId") Long userId) {
		// All folder ids in the body are given the same viewer, the user named in the path.
		folderService.setFolderViewer(idsModel.getIds(), userId);
		return new Response();
	}

	/**
	 * 프로젝트 하나에 대하여 특정 사용자를 뷰어목록에서 삭제합니다.
	 *
	 * @param folderId
	 * @param userId
	 */
	@RequestMapping(value="/task/folder/{folderId}/viewer/{userId}", method = RequestMethod.DELETE)
	public @ResponseBody Response deleteFolderViewer(@PathVariable("folderId") Long folderId, @PathVariable("userId") Long userId) {
		folderService.deleteFolderViewer(folderId, userId);
		return new Response();
	}


	/**
	 * Common base for CSV rows. It holds the folder model and provides the size and status
	 * columns; each subclass decides which columns appear and in what order.
	 */
	private abstract class BaseTaskFolderCsvData implements CsvDatable {
		/**
		 * Declared as a float so the division in getSizeInMega is done in floating point instead
		 * of being truncated to whole megabytes.
		 */
		private static final float MEGABYTE = 1024*1024f;
		protected TaskFolderSimpleModel model;

		public BaseTaskFolderCsvData(TaskFolderSimpleModel model) {
			this.model = model;
		}

		public String getSizeInMega() {
			// Treats the attach size as bytes and formats megabytes with one decimal; for example,
			// 1572864 / 1048576 = 1.5 gives "1.5". String.format uses the default locale, which
			// decides the decimal separator.
			return String.format("%.1f", model.getAttachSize()/MEGABYTE);
		}

		public String getStatusAsValue() {
			// A folder is labelled alive while closedAt is null and stopped once it has any close
			// time; the label is localized with no arguments.
			String statusKey = model.getClosedAt() == null ?
					"task.folder.download.header.status.alive"
					  : "task.folder.download.header.status.stopped";

			return messageSourceHelper.getMessage(statusKey, new Object[0]);
		}

		public abstract String[] getCsvData();

	}

	private class TaskFolderCsvData extends BaseTaskFolderCsvData {

		public TaskFolderCsvData(TaskFolderSimpleModel model) {
			super(model);
		}

		@Override
		public String[] getCsvData() {
			// Joins issue type names with a comma and a space. For example, types A, B and C give
			// "A, B, C", and an empty list gives an empty column.
			List<TaskIssueTypeModel> types = model.getTypes();
			StringBuffer typeRepresent = new StringBuffer();

			for (int i = 0; i < types.size(); i++) {
				TaskIssueTypeModel t = types.get(i);
				if (i > 0) {
					typeRepresent.append(", ");
				}
				typeRepresent.append(t.getName());
			}


			// Column order is name, department, issue types, task count, size in MB, status, and
			// creation time formatted as yyyy-MM-dd HH:mm.
			return new String[] {
					model.getName(),
					model.getDepartmentName(),
					typeRepresent.toString(),
					String.valueOf(model.getTaskCount()),
					getSizeInMega(),
					getStatusAsValue(),
					DateConverter.asJDateTime(model.getCreatedAt()).toString("yyyy-MM-dd HH:mm"),
			};
		}
	}

	/**
	 * Row for a live department: name, status, share targets and size.
	 */
	private class DeptTaskFolderCsvData extends BaseTaskFolderCsvData {

		public DeptTaskFolderCsvData(TaskFolderSimpleModel model) {
			super(model);
		}

		public String getSharedAsString() {
			List<String> sharedValue = new ArrayList<String>();
			// Each share node contributes its node value, and the values are joined with a bare
			// comma, unlike the issue-type column, which uses a comma and a space.
			for (CircleNodeModel nodeModel : model.getShare().getNodes()) {
				sharedValue.add(nodeModel.getNodeValue());
			}

			return StringUtil.join(sharedValue, ",");
		}


		@Override
		public String[] getCsvData() {
			return new String[] {
					model.getName(),
					getStatusAsValue(),
					getSharedAsString(),
					getSizeInMega(),
			};
		}
	}

	/**
	 * Row for a deleted department: name, size and deleted-department viewers.
	 */
	private class DeletedDeptTaskFolderCsvData extends BaseTaskFolderCsvData {

		public DeletedDeptTaskFolderCsvData(TaskFolderSimpleModel model) {
			super(model);
		}

		public String getDeletedDeptViewerAsString() {
			List<String> viewer = new ArrayList<String>();
			// A missing viewer model yields an empty column instead of an exception.
			if (model.getDeletedDeptViewer() == null) {
				return "";
			}
			for (CircleNodeModel node :  CollectionUtil.safe(model.getDeletedDeptViewer().getNodes())) {
				viewer.add(node.getNodeValue());
			}

			return StringUtil.join(viewer, ",");
		}

		@Override
		public String[] getCsvData() {
			return new String[] {
					model.getName(),
					getSizeInMega(),
					getDeletedDeptViewerAsString(),
			};
		}
	}
}
