/*
 * Lists a board's members in id order, finds one membership (null when the user is not a member),
 * and clears all of a board's members.
 */
package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.todo.domain.TodoMember;

public interface TodoMemberRepository extends JpaRepository<TodoMember, Long> {

	List<TodoMember> findByTodoIdOrderByIdAsc(Long todoId);

	TodoMember findByTodoIdAndUserId(Long todoId, Long userId);

	void deleteByTodoId(Long todoId);
}
