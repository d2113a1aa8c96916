/*
 * Extends the list form of a task with what its detail view needs: the content, referers and
 * approvers as user models, and its files.
 */
package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A task with its content, referers, approvers and files. */
@Getter
@Setter
@NoArgsConstructor
public class TaskModel extends TaskSimpleModel {

	private String content;

	/**
	 * Each of the three lists starts empty rather than null.
	 */
	private List<SimpleUserModel> referers = new ArrayList<>();

	private List<SimpleUserModel> approvers = new ArrayList<>();

	private List<AttachModel> attaches = new ArrayList<>();
}
