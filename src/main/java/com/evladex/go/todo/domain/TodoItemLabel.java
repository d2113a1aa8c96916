/*
 * Persists one pairing of an item with a board label as a row of two plain ids.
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
 * A label of the board put on an item.
 */
@Entity
@Table(name = "go_todo_item_labels")
@Getter
@Setter
@NoArgsConstructor
public class TodoItemLabel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long itemId;

	private Long labelId;

	/**
	 * Leaves id null so the identity column assigns it on save; the no-argument constructor
	 * remains for JPA loading.
	 */
	public TodoItemLabel(Long itemId, Long labelId) {
		this.itemId = itemId;
		this.labelId = labelId;
	}
}
