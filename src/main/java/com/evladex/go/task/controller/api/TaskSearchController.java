/*
 * Runs task searches limited to the folders the session user may access. It first computes the
 * readable folder ids and narrows them to any requested folderIds. It then runs either a keyword
 * search or a field-by-field search through TaskSearcher and returns one page of results. Any
 * exception along the way is rethrown as BadRequestException.
 */
package com.evladex.go.task.controller.api;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.core.controller.api.ApiController;
import com.evladex.go.core.controller.api.model.ResponseWrapper;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.task.component.TaskSearcher;
import com.evladex.go.task.model.SearchTaskModel;
import com.evladex.go.task.service.TaskFolderListService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TaskSearchController extends ApiController {
	
	@Autowired
	private TaskFolderListService taskFolderListService;
	
	@Autowired
	private TaskSearcher taskSearcher;
	
	/**
	 * stype is compared to "simple" without regard to case. Any other value, such as "detail",
	 * selects the detailed search, which ignores keyword. The simple search ignores the per-field
	 * parameters and both dates.
	 */
	@RequestMapping(value="/search/task", method = RequestMethod.GET)
	@ResponseBody
	public ResponseWrapper<List<SearchTaskModel>> searchTask(
			@RequestParam(value = "stype", defaultValue = "simple") String stype,
			@RequestParam(value = "keyword", required = false) String keyword,
			@RequestParam(value = "name", required = false) String name,
			@RequestParam(value = "content", required = false) String content,
			@RequestParam(value = "activityContents", required = false) String activityContents,
			@RequestParam(value = "comments", required = false) String comments,
			@RequestParam(value = "assignees", required = false) String assignees,
			@RequestParam(value = "creator", required = false) String creator,
			@RequestParam(value = "attachFileNames", required = false) String attachFileNames,
			@RequestParam(value = "attachFileContents", required = false) String attachFileContents,
			@RequestParam(value = "fromDate", required = false) Date fromDate,
			@RequestParam(value = "toDate", required = false) Date toDate,
			@RequestParam(value = "folderIds", required = false) List<Long> folderIds,
			@RequestParam(value = "statusName", required = false) String statusName,
			@RequestParam(value = "page", defaultValue = "0") int page,
			@RequestParam(value = "offset", defaultValue = "15") int offset){
		
		PageModel<SearchTaskModel> taskPage = null;
		
		try{
			Long actorId = getSessionUserId();
			
			List<Long> accessibleFolderIds = taskFolderListService.getAccessableAllFolders(actorId);
			if(CollectionUtils.isNotEmpty(folderIds) && accessibleFolderIds != null){
				// retainAll mutates its receiver, so working on a copy leaves the list returned by
				// the service unchanged. For example, accessible [1,2,3] and requested [2,5] leave
				// [2]. When folderIds is absent or empty, every accessible folder is searched.
				accessibleFolderIds = new ArrayList<Long>(accessibleFolderIds);
				accessibleFolderIds.retainAll(folderIds);
			}

			// An empty or null folder set skips the searcher and returns an empty PageModel. For
			// example, requesting [5] when only [1,3] are accessible gives no results instead of
			// an error.
			if(CollectionUtils.isEmpty(accessibleFolderIds)){
				taskPage = new PageModel<SearchTaskModel>();
			}else if("simple".equalsIgnoreCase(stype)){
				// page is zero-based and offset is the page size. PageRequest throws
				// IllegalArgumentException for a negative page or a size below one, and the catch
				// below turns that into a bad request.
				taskPage = taskSearcher.simpleSearch(keyword,  actorId, accessibleFolderIds, new PageRequest(page, offset));
			}else{
				// Absent parameters are stored as null values rather than left out, so the
				// searcher always receives the same nine keys.
				Map<String,Object> conditions = new HashMap<String, Object>();
				conditions.put("name", name);
				conditions.put("content", content);
				conditions.put("activityContents", activityContents);
				conditions.put("comment", comments);
				conditions.put("assignees", assignees);
				conditions.put("creator", creator);
				conditions.put("attachFileNames", attachFileNames);
				conditions.put("attachFileContents", attachFileContents);
				conditions.put("statusName", statusName);
				taskPage = taskSearcher.detailSearch(conditions, actorId, accessibleFolderIds, fromDate, toDate, new PageRequest(page, offset));
			}
		}catch(Exception e){
			// Failures from the session lookup, the folder query, PageRequest or the searcher are
			// all reported the same way, as a bad request, with the original exception attached as
			// the cause.
			throw new BadRequestException(ExceptionMessageKey.BAD_REQUEST, e);
		}
		return buildResponse(taskPage);
		
	}
}
