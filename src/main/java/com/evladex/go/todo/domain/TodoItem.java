package com.evladex.go.todo.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item (card) of a todo board, in a category at a place of the category's order.
 */
@Entity
@Table(name = "go_todo_items")
@Getter
@Setter
@NoArgsConstructor
public class TodoItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	private Long categoryId;

	private String title;

	@Column(length = 10000)
	private String content;

	private int sortOrder;

	private Date dueDate;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
