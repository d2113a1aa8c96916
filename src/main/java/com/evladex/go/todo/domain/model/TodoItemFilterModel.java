package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Which items of a board to list: each given condition must hold (an empty list or null sets none).
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoItemFilterModel {

	private List<Long> categoryIds = new ArrayList<>();

	/** Items assigned to one of these users. */
	private List<Long> memberIds = new ArrayList<>();

	/** Items with one of these labels. */
	private List<Long> labelIds = new ArrayList<>();

	/** Words the title or the content holds. */
	private String keyword;

	private Date dueDateFrom;

	private Date dueDateTo;
}
