package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** The folders a user reads: how many are alive and stopped, and the tasks they hold. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderPresentModel {

	private long folderCount;

	private long stoppedFolderCount;

	private long taskCount;
}
