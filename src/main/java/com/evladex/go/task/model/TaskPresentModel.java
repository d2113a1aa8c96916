package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The tasks of a folder or member: in all, by the kind of their status, and past due. */
@Getter
@Setter
@NoArgsConstructor
public class TaskPresentModel<T> {

	private T target;

	private long total;

	private long ready;

	private long progress;

	private long complete;

	private long delayed;

	public TaskPresentModel(T target) {
		this.target = target;
	}
}
