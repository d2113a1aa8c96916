package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A company's use of tasks: its folders and their tasks, its issue types and the size of the files. */
@Getter
@Setter
@NoArgsConstructor
public class TaskUsagePresentModel extends TaskFolderPresentModel {

	private long issueTypeCount;

	private long attachSize;
}
