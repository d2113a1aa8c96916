/*
 * Reads an item's assigned users in id order, finds one assignment (null when the user has none),
 * and clears all of an item's assignments.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoItemMember;

public interface TodoItemMemberRepository extends JpaRepository<TodoItemMember, Long> {

	List<TodoItemMember> findByItemIdOrderByIdAsc(Long itemId);

	TodoItemMember findByItemIdAndUserId(Long itemId, Long userId);

	void deleteByItemId(Long itemId);
}
