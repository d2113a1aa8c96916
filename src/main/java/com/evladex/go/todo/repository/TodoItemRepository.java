/*
 * Queries items by board, category, change time, creation time or a list of ids, and counts the
 * items of a category.
 */
package com.evladex.go.todo.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoItem;

public interface TodoItemRepository extends JpaRepository<TodoItem, Long> {

	List<TodoItem> findByTodoIdOrderBySortOrderAsc(Long todoId);

	List<TodoItem> findByCategoryIdOrderBySortOrderAsc(Long categoryId);

	List<TodoItem> findByTodoIdAndUpdatedAtAfterOrderByIdAsc(Long todoId, Date updatedAt);

	/**
	 * Both bounds are inclusive, and the Pageable cuts the result down to one page in id order.
	 */
	List<TodoItem> findByCreatedAtBetweenOrderByIdAsc(Date from, Date to, Pageable pageable);

	List<TodoItem> findByIdIn(List<Long> ids);

	long countByCategoryId(Long categoryId);
}
