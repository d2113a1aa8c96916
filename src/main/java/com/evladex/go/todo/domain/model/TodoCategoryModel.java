package com.evladex.go.todo.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A category (column) of a todo board.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoCategoryModel {

	private Long id;

	private Long todoId;

	private String title;

	private int sortOrder;
}
