package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A todo board: as a request its title, description, colour, whether it is public and the users to
 * add as members; as a reply also its owner, members, categories, labels and the reader's favourite mark.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoModel {

	private Long id;

	private String title;

	private String description;

	private String color;

	private boolean publicFlag;

	/** Users to make members when the board is made. */
	private List<Long> memberIds = new ArrayList<>();

	private SimpleUserModel owner;

	private List<SimpleUserModel> members = new ArrayList<>();

	private List<TodoCategoryModel> categories = new ArrayList<>();

	private List<TodoLabelModel> labels = new ArrayList<>();

	private boolean favorite;

	private Date createdAt;

	private Date updatedAt;
}
