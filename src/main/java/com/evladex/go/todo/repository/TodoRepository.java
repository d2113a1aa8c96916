package com.evladex.go.todo.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.todo.domain.Todo;

public interface TodoRepository extends JpaRepository<Todo, Long> {

	List<Todo> findByOwnerIdOrderByIdAsc(Long ownerId);

	@Query("select t from Todo t where t.id in (select m.todoId from TodoMember m where m.userId = ?1) order by t.id")
	List<Todo> findByMember(Long userId);

	/**
	 * Needs both conditions at once: the board is public in the company and the user is a member.
	 * A private board the user belongs to is left out.
	 */
	@Query("select t from Todo t where t.publicFlag = true and t.companyId = ?2"
			+ " and t.id in (select m.todoId from TodoMember m where m.userId = ?1) order by t.id")
	List<Todo> findPublicByMember(Long userId, Long companyId);

	/**
	 * Ids of boards that are public in the given company, plus boards the user is a member of,
	 * whatever company those belong to.
	 */
	@Query("select t.id from Todo t where (t.publicFlag = true and t.companyId = ?2)"
			+ " or t.id in (select m.todoId from TodoMember m where m.userId = ?1) order by t.id")
	List<Long> findReadableIds(Long userId, Long companyId);
}
