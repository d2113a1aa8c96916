/*
 * Reads the labels put on an item, finds one pairing (null when absent), and clears all of an
 * item's labels.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoItemLabel;

public interface TodoItemLabelRepository extends JpaRepository<TodoItemLabel, Long> {

	List<TodoItemLabel> findByItemIdOrderByIdAsc(Long itemId);

	TodoItemLabel findByItemIdAndLabelId(Long itemId, Long labelId);

	void deleteByItemId(Long itemId);
}
