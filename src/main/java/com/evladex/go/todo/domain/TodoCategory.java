/*
 * Persists one board category as a row holding a plain board id, its title and its place in the
 * board's category order.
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
 * A category (column) of a todo board, in the board's order.
 */
@Entity
@Table(name = "go_todo_categories")
@Getter
@Setter
@NoArgsConstructor
public class TodoCategory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	private String title;

	/**
	 * Places start at 0; a board's categories are read in ascending order of this value.
	 */
	private int sortOrder;

	private Date createdAt = new Date();
}
