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
 * A todo board a user keeps among his favourites, in his order.
 */
@Entity
@Table(name = "go_todo_favorites")
@Getter
@Setter
@NoArgsConstructor
public class TodoFavorite {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long todoId;

	private Long userId;

	private int sortOrder;
}
