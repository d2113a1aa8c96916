/*
 * Persists one checklist entry as a row holding a plain checklist id, its text, its checked state
 * and its place in the checklist.
 */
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
 * An entry of a checklist, checked when done.
 */
@Entity
@Table(name = "go_todo_checklist_items")
@Getter
@Setter
@NoArgsConstructor
public class TodoChecklistItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long checklistId;

	private String content;

	private boolean checked;

	/**
	 * Places start at 0; a move renumbers the entries of the affected checklists.
	 */
	private int sortOrder;
}
