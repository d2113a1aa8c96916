package com.evladex.go.task.model;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A folder with its description and creator, and what the reader may do with it. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderModel extends TaskFolderSimpleModel {

	private String description;

	private SimpleUserModel creator;

	private boolean writable;

	private boolean manageable;

	private boolean favorite;
}
