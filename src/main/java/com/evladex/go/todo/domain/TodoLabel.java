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
 * One of a todo board's coloured labels; the board gets its set when it is made, members name them.
 */
@Entity
@Table(name = "go_todo_labels")
@Getter
@Setter
@NoArgsConstructor
public class TodoLabel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	private String color;

	private String title;

	private int sortOrder;
}
