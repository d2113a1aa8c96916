package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A company's use of tasks: folders alive and stopped, issue types, tasks and the size of their files. */
@Getter
@Setter
@NoArgsConstructor
public class TaskUsagePresentModel {

	private long folderCount;

	private long stoppedFolderCount;

	private long issueTypeCount;

	private long taskCount;

	private long attachSize;
}
