/*
 * Holds one department's list entries under its id and name.
 */
package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.SeparableModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A department's folders and separators, in their order. */
@Getter
@Setter
@NoArgsConstructor
public class TaskDepartmentModel {

	private Long deptId;

	private String deptName;

	/**
	 * Typed as SeparableModel, so folders and separators share one ordered list; it starts empty.
	 */
	private List<SeparableModel> folders = new ArrayList<>();
}
