/*
 * Lists a board's labels in their order, and removes all of a board's labels in one call.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoLabel;

public interface TodoLabelRepository extends JpaRepository<TodoLabel, Long> {

	List<TodoLabel> findByTodoIdOrderBySortOrderAsc(Long todoId);

	void deleteByTodoId(Long todoId);
}
