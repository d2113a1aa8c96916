/*
 * Adds an issue type's workflow to its list fields: its statuses, and the transitions between them
 * with the statuses given by name.
 */
package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An issue type with its workflow. */
@Getter
@Setter
@NoArgsConstructor
public class TaskIssueTypePolicyModel extends TaskIssueTypePolicySimpleModel {

	/**
	 * Both lists start empty rather than null.
	 */
	private List<TaskStatusModel> statuses = new ArrayList<>();

	private List<TaskActionModel> transitions = new ArrayList<>();
}
