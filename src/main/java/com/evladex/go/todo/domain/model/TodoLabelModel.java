package com.evladex.go.todo.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A coloured label of a todo board.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoLabelModel {

	private Long id;

	private Long todoId;

	private String color;

	private String title;

	private int sortOrder;
}
