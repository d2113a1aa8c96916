package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A field a task holds, with its kind. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFieldModel {

	private String name;

	private String type;

	public TaskFieldModel(String name, String type) {
		this.name = name;
		this.type = type;
	}
}
