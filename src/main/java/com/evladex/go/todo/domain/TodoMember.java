/*
 * Persists a user's membership of a board as a pair of plain ids, together with the time the row
 * was built.
 */
package com.evladex.go.todo.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user who works on a todo board (the owner is one too).
 */
@Entity
@Table(name = "go_todo_members")
@Getter
@Setter
@NoArgsConstructor
public class TodoMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	private Long userId;

	/**
	 * Set when the object is built; for a loaded row, JPA replaces it with the stored value.
	 */
	private Date createdAt = new Date();

	public TodoMember(Long todoId, Long userId) {
		this.todoId = todoId;
		this.userId = userId;
	}
}
