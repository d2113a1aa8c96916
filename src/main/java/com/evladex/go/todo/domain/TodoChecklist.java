/*
 * Persists one checklist of an item as a row holding a plain item id, its title and its place
 * among that item's checklists.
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
 * A checklist of an item, in the item's order.
 */
@Entity
@Table(name = "go_todo_checklists")
@Getter
@Setter
@NoArgsConstructor
public class TodoChecklist {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long itemId;

	private String title;

	/**
	 * Places start at 0; a new checklist takes the current count as its place.
	 */
	private int sortOrder;
}
