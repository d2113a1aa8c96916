package com.evladex.go.todo.component;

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
import com.evladex.go.core.domain.model.PageInfo;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.todo.domain.Todo;
import com.evladex.go.todo.domain.TodoCategory;
import com.evladex.go.todo.domain.TodoItem;
import com.evladex.go.todo.domain.model.SearchTodoModel;
import com.evladex.go.todo.repository.TodoCategoryRepository;
import com.evladex.go.todo.repository.TodoItemRepository;
import com.evladex.go.todo.repository.TodoRepository;
import com.evladex.go.todo.service.TodoIndexImportService;
import com.evladex.go.todo.service.TodoWebService;

/**
 * Finds todo items in the search index, within the boards given, newest first; the items are read
 * from the database, so entries of items deleted meanwhile are left out.
 */
@Component
@Transactional(readOnly = true)
public class TodoSearcher {

	/** The text fields a simple search looks in. */
	private static final String[] ALL_FIELDS = {"title", "contents", "comments", "attachFileNames", "attachFileContents"};

	@Autowired private SearchIndex searchIndex;
	@Autowired private TodoRepository todoRepository;
	@Autowired private TodoCategoryRepository todoCategoryRepository;
	@Autowired private TodoItemRepository todoItemRepository;
	@Autowired private TodoWebService todoWebService;

	/** Items holding every word of the keyword in any of their texts. */
	public PageModel<SearchTodoModel> simpleSearch(String keyword, Long actorId, List<Long> todoIds, Pageable pageable) {
		// matchAny spreads the keyword over all five text fields.
		return search(new SearchQuery().matchAny(keyword, ALL_FIELDS), todoIds, pageable);
	}

	/**
	 * Items whose texts hold the words of each condition given (title, contents, comments,
	 * attachFileNames, attachFileContents), made within fromDate and toDate.
	 */
	public PageModel<SearchTodoModel> detailSearch(Map<String, Object> conditions, Long actorId, List<Long> todoIds, Date fromDate, Date toDate,
			Pageable pageable) {
		// Only the condition keys named in ALL_FIELDS are used, and any other key is ignored. Each
		// value is matched through its toString.
		SearchQuery query = new SearchQuery().dateRange(fromDate, toDate);
		for (String field : ALL_FIELDS) {
			Object text = conditions.get(field);
			if (text != null) {
				query.match(field, text.toString());
			}
		}
		return search(query, todoIds, pageable);
	}

	private PageModel<SearchTodoModel> search(SearchQuery query, List<Long> todoIds, Pageable pageable) {
		SearchResult result = searchIndex.search(TodoIndexImportService.COLLECTION, query.filter("todoId", todoIds), pageable);
		// Hit ids come back as strings and are parsed as Long, so a non-numeric id throws
		// NumberFormatException.
		List<Long> ids = result.getIds().stream().map(Long::valueOf).collect(Collectors.toList());
		// No hits means no repository query at all.
		Map<Long, TodoItem> items = ids.isEmpty() ? Collections.emptyMap()
				: todoItemRepository.findByIdIn(ids).stream().collect(Collectors.toMap(TodoItem::getId, item -> item));
		PageModel<SearchTodoModel> page = new PageModel<>();
		// The order follows the index's hit list, not the repository's. Ids whose items are no
		// longer found are dropped, so for example 10 hits with 2 deleted items give 8 rows.
		page.setContent(ids.stream().map(items::get).filter(Objects::nonNull).map(this::toModel).collect(Collectors.toList()));
		PageInfo info = new PageInfo();
		// The page info echoes the request, with offset holding the page size. total is the
		// index's count, which includes dropped hits.
		info.setPage(pageable.getPageNumber());
		info.setOffset(pageable.getPageSize());
		info.setTotal(result.getTotal());
		page.setPageInfo(info);
		return page;
	}

	private SearchTodoModel toModel(TodoItem item) {
		SearchTodoModel model = new SearchTodoModel();
		model.setId(item.getId());
		model.setTodoId(item.getTodoId());
		// The board and the category are looked up once per item, and a missing one gives a null
		// title.
		Todo todo = todoRepository.findOne(item.getTodoId());
		model.setTodoTitle(todo == null ? null : todo.getTitle());
		model.setTodoCategoryId(item.getCategoryId());
		TodoCategory category = todoCategoryRepository.findOne(item.getCategoryId());
		model.setCategoryTitle(category == null ? null : category.getTitle());
		model.setTitle(item.getTitle());
		model.setContent(item.getContent());
		model.setCreator(todoWebService.toUserModel(item.getCreatorId()));
		model.setCreatedAt(item.getCreatedAt());
		model.setUpdatedAt(item.getUpdatedAt());
		return model;
	}
}
