/*
 * Reads and removes activities through Spring Data queries derived from the method names. The
 * paged lookups list newest first by id, and the list lookups list oldest first.
 */
package com.evladex.go.todo.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoActivity;

public interface TodoActivityRepository extends JpaRepository<TodoActivity, Long> {

	Page<TodoActivity> findByTodoIdOrderByIdDesc(Long todoId, Pageable pageable);

	Page<TodoActivity> findByItemIdOrderByIdDesc(Long itemId, Pageable pageable);

	Page<TodoActivity> findByItemIdAndTypeOrderByIdDesc(Long itemId, TodoActivity.ActivityType type, Pageable pageable);

	/**
	 * Gives one item's activities of one type in the order they were written; the search index
	 * reads the comments through it.
	 */
	List<TodoActivity> findByItemIdAndTypeOrderByIdAsc(Long itemId, TodoActivity.ActivityType type);

	List<TodoActivity> findByTodoIdAndCategoryIdNotNullOrderByIdAsc(Long todoId);

	List<TodoActivity> findByTodoIdAndCreatedAtAfterOrderByIdAsc(Long todoId, Date createdAt);

	void deleteByTodoId(Long todoId);

	void deleteByItemId(Long itemId);
}
