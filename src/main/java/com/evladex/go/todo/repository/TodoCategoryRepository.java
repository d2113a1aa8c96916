/*
 * Lists a board's categories in place order, and deletes all of a board's categories in one call.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoCategory;

public interface TodoCategoryRepository extends JpaRepository<TodoCategory, Long> {

	List<TodoCategory> findByTodoIdOrderBySortOrderAsc(Long todoId);

	void deleteByTodoId(Long todoId);
}
