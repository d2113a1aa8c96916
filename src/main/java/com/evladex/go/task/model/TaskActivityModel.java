/*
 * Carries an activity out of the task module, with its writer as a SimpleUserModel instead of an
 * id and with its files.
 */
package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An activity of a task with its files. */
@Getter
@Setter
@NoArgsConstructor
public class TaskActivityModel {

	private Long id;

	private Long taskId;

	private String content;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	/**
	 * Starts as an empty list rather than null.
	 */
	private List<AttachModel> attaches = new ArrayList<>();
}
