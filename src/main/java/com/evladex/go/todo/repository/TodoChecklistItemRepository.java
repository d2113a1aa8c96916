/*
 * Lists a checklist's entries by place, and deletes every entry of one checklist, which is done
 * before the checklist itself is removed.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoChecklistItem;

public interface TodoChecklistItemRepository extends JpaRepository<TodoChecklistItem, Long> {

	List<TodoChecklistItem> findByChecklistIdOrderBySortOrderAsc(Long checklistId);

	void deleteByChecklistId(Long checklistId);
}
