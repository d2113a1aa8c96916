package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An item of a todo board. As a move request, todoCategoryId is the category it goes to and sortOrder
 * its place there (0 is the top; none: the bottom).
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoItemModel {

	private Long id;

	private Long todoId;

	private Long todoCategoryId;

	private String title;

	private String content;

	private Integer sortOrder;

	private Date dueDate;

	private SimpleUserModel creator;

	private List<SimpleUserModel> members = new ArrayList<>();

	private List<TodoLabelModel> labels = new ArrayList<>();

	private List<TodoChecklistModel> checklists = new ArrayList<>();

	private List<AttachModel> attaches = new ArrayList<>();

	private Date createdAt;

	private Date updatedAt;
}
