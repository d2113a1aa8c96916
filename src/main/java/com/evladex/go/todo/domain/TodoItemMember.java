/*
 * Persists the assignment of one user to one item as a row of two plain ids.
 */
package com.evladex.go.todo.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board member assigned to an item.
 */
@Entity
@Table(name = "go_todo_item_members")
@Getter
@Setter
@NoArgsConstructor
public class TodoItemMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long itemId;

	private Long userId;

	/**
	 * Leaves id null so the identity column assigns it on save; the no-argument constructor
	 * remains for JPA loading.
	 */
	public TodoItemMember(Long itemId, Long userId) {
		this.itemId = itemId;
		this.userId = userId;
	}
}
