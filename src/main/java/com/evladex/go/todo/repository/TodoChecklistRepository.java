/*
 * Lists an item's checklists by place; their count gives the place of the next new checklist.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoChecklist;

public interface TodoChecklistRepository extends JpaRepository<TodoChecklist, Long> {

	List<TodoChecklist> findByItemIdOrderBySortOrderAsc(Long itemId);
}
