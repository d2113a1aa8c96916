package com.evladex.go.todo.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An entry of a checklist. As a move request, todoChecklistId is the checklist of the same item it
 * goes to and sortOrder its place there (none: the bottom).
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoChecklistItemModel {

	private Long id;

	private Long todoChecklistId;

	private String content;

	private boolean checked;

	private Integer sortOrder;
}
