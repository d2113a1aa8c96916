package com.evladex.go.linkage.task.model;

import com.evladex.go.board.domain.model.DetailPostModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A post of a task: the task, and the post's fields (title and content default to the task's). */
@Getter
@Setter
@NoArgsConstructor
public class TaskPostModel extends DetailPostModel {

	private Long taskId;
}
