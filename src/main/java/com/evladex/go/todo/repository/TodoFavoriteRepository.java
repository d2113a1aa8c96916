/*
 * Reads a user's favourite boards in the user's order, and removes all of a board's favourite
 * marks.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoFavorite;

public interface TodoFavoriteRepository extends JpaRepository<TodoFavorite, Long> {

	List<TodoFavorite> findByUserIdOrderBySortOrderAsc(Long userId);

	/**
	 * Returns null when the user has not marked the board.
	 */
	TodoFavorite findByTodoIdAndUserId(Long todoId, Long userId);

	void deleteByTodoId(Long todoId);
}
