package com.evladex.go.task.component;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.component.search.SearchIndex;
import com.evladex.go.core.component.search.SearchQuery;
import com.evladex.go.core.component.search.SearchResult;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.service.OrgReader;
import com.evladex.go.task.domain.Task;
import com.evladex.go.task.model.SearchTaskModel;
import com.evladex.go.task.repository.TaskRepository;
import com.evladex.go.task.service.TaskFolderIndexService;
import com.evladex.go.task.service.TaskService;

/**
 * Finds tasks in the search index, within the folders given, newest first; the tasks are read from
 * the database, so entries of tasks deleted meanwhile are left out.
 */
@Component
@Transactional(readOnly = true)
public class TaskSearcher {

	/** The text fields a simple search looks in. */
	public static final String[] ALL_FIELDS = { "name", "content", "activityContents", "comment", "assignees", "creator", "attachFileNames",
			"attachFileContents", "statusName" };

	@Autowired private SearchIndex searchIndex;
	@Autowired private TaskRepository taskRepository;
	@Autowired private TaskService taskService;

	/** Tasks holding every word of the keyword in any of their texts. */
	public PageModel<SearchTaskModel> simpleSearch(String keyword, Long actorId, List<Long> folderIds, Pageable pageable) {
		return search(keyword, ALL_FIELDS, folderIds, pageable);
	}

	/** Tasks whose texts hold the words of each condition given (by field), made within fromDate and toDate. */
	public PageModel<SearchTaskModel> detailSearch(Map<String, Object> conditions, Long actorId, List<Long> folderIds, Date fromDate, Date toDate,
			Pageable pageable) {
		SearchQuery query = new SearchQuery().dateRange(fromDate, toDate);
		conditions.forEach((field, text) -> {
			if (text != null) {
				query.match(field, text.toString());
			}
		});
		return search(query, folderIds, pageable);
	}

	public PageModel<SearchTaskModel> search(String keyword, String[] fields, List<Long> folderIds, Pageable pageable) {
		return search(new SearchQuery().matchAny(keyword, fields), folderIds, pageable);
	}

	private PageModel<SearchTaskModel> search(SearchQuery query, List<Long> folderIds, Pageable pageable) {
		SearchResult result = searchIndex.search(TaskFolderIndexService.COLLECTION, query.filter("folderId", folderIds), pageable);
		List<Long> ids = result.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
		Map<Long, Task> tasks = ids.isEmpty() ? Collections.emptyMap()
				: taskRepository.findByIdIn(ids).stream().collect(Collectors.toMap(Task::getId, task -> task));
		return OrgReader.toPageModel(ids.stream().map(tasks::get).filter(Objects::nonNull).map(task -> taskService.fill(new SearchTaskModel(), task))
				.collect(Collectors.toList()), pageable.getPageNumber(), pageable.getPageSize(), result.getTotal());
	}
}
