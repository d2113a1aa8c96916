package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What changed on a board since a time: the items changed and the activities since, and when this
 * was read (the next since).
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoUpdateModel {

	private Long todoId;

	private Date readAt;

	private List<TodoItemModel> items = new ArrayList<>();

	private List<TodoActivityModel> activities = new ArrayList<>();
}
