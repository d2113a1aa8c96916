package com.evladex.go.todo.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A todo item found by a search, with the board and category it is in.
 */
@Getter
@Setter
@NoArgsConstructor
public class SearchTodoModel {

	private Long id;

	private Long todoId;

	private String todoTitle;

	private Long todoCategoryId;

	private String categoryTitle;

	private String title;

	private String content;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;
}
