package com.evladex.go.todo.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.todo.domain.TodoActivity;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment or an action on a todo board or item; message tells an action in words. As a request,
 * content is the comment text.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoActivityModel {

	private Long id;

	private Long todoId;

	private Long itemId;

	private TodoActivity.ActivityType type;

	private String action;

	private String content;

	private String message;

	private SimpleUserModel actor;

	private Date createdAt;

	private Date updatedAt;
}
