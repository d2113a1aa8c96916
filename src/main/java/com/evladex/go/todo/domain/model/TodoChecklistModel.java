/*
 * Carries a checklist and its entries between service and client.
 */
package com.evladex.go.todo.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A checklist of an item and its entries.
 */
@Getter
@Setter
@NoArgsConstructor
public class TodoChecklistModel {

	private Long id;

	private Long itemId;

	private String title;

	private int sortOrder;

	/**
	 * Starts as an empty list, so a request that sends no entries adds none.
	 */
	private List<TodoChecklistItemModel> items = new ArrayList<>();
}
