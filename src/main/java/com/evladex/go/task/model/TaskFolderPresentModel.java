package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Folders alive and stopped, and their tasks. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderPresentModel {

	private long folderCount;

	private long stoppedFolderCount;

	private long taskCount;
}
