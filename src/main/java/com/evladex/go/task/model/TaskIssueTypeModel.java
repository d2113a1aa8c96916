/*
 * Holds only an issue type's id and name; Lombok supplies the no-argument constructor alongside
 * this one.
 */
package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An issue type in short. */
@Getter
@Setter
@NoArgsConstructor
public class TaskIssueTypeModel {

	private Long id;

	private String name;

	public TaskIssueTypeModel(Long id, String name) {
		this.id = id;
		this.name = name;
	}
}
