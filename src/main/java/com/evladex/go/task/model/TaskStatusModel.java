package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.task.domain.Task;
import com.evladex.go.task.domain.TaskStatus;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A status of an issue type, with the attributes a task in it may change. */
@Getter
@Setter
@NoArgsConstructor
public class TaskStatusModel {

	private Long id;

	private String name;

	private TaskStatus.StatusType type;

	private List<Task.TaskAttribute> editableAttributes = new ArrayList<>();
}
