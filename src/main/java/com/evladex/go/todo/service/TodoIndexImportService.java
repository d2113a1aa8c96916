package com.evladex.go.todo.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.component.search.SearchDocument;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.service.IndexImportService;
import com.evladex.go.todo.domain.Todo;
import com.evladex.go.todo.domain.TodoActivity;
import com.evladex.go.todo.domain.TodoItem;
import com.evladex.go.todo.repository.TodoActivityRepository;
import com.evladex.go.todo.repository.TodoItemRepository;
import com.evladex.go.todo.repository.TodoRepository;

/**
 * The todo collection of the search index: one entry per item, with its board and company as keys
 * and its title, content, comments and attachments (names, and the text of text files) as text.
 */
@Service
public class TodoIndexImportService extends IndexImportService {

	/**
	 * Names the one collection that bulk loads and single updates both write to.
	 */
	public static final String COLLECTION = "todo";

	@Autowired
	private TodoRepository todoRepository;
	@Autowired
	private TodoItemRepository todoItemRepository;
	@Autowired
	private TodoActivityRepository todoActivityRepository;
	@Autowired
	private AttachFileHelper attachFileHelper;

	@Override
	protected String getCollection() {
		return COLLECTION;
	}

	@Override
	protected List<SearchDocument> loadDocuments(Date from, Date to, Pageable pageable) {
		// An open bound becomes the epoch or the largest Date, so a null from or to takes every
		// item on that side. The pageable then cuts one slice in id order.
		List<TodoItem> items = todoItemRepository.findByCreatedAtBetweenOrderByIdAsc(from == null ? new Date(0) : from,
				to == null ? new Date(Long.MAX_VALUE) : to, pageable);
		List<SearchDocument> documents = new ArrayList<>();
		items.forEach(item -> documents.add(toDocument(item)));
		return documents;
	}

	/** Writes the item's entry anew. */
	public void indexItem(TodoItem item) {
		searchIndex.save(COLLECTION, toDocument(item));
	}

	public void removeItem(Long itemId) {
		searchIndex.deleteById(COLLECTION, itemId);
	}

	public void removeTodo(Long todoId) {
		searchIndex.delete(COLLECTION, "todoId", todoId);
	}

	private SearchDocument toDocument(TodoItem item) {
		// A board that cannot be found leaves the companyId key null instead of failing the whole
		// entry.
		Todo todo = todoRepository.findOne(item.getTodoId());
		SearchDocument document = new SearchDocument(item.getId(), item.getCreatedAt())
				.key("todoId", item.getTodoId())
				.key("companyId", todo == null ? null : todo.getCompanyId())
				.text("title", item.getTitle())
				.text("contents", item.getContent());
		// Each comment is added as its own text value, in the order the comments were written.
		for (TodoActivity comment : todoActivityRepository.findByItemIdAndTypeOrderByIdAsc(item.getId(), TodoActivity.ActivityType.COMMENT)) {
			document.text("comments", comment.getContent());
		}
		// Attachments are read under the item service's owner type, the same type that service
		// saves them with, so both must stay equal.
		for (AttachFile attach : attachFileHelper.getAttachFiles(TodoItemWebService.ATTACH_OWNER, item.getId())) {
			document.text("attachFileNames", attach.getName());
			document.text("attachFileContents", attachFileHelper.readText(attach));
		}
		return document;
	}

}
