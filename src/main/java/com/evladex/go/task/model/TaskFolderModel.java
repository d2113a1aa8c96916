/*
 * Adds the free-text description to the fields every folder list row already carries.
 */
package com.evladex.go.task.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A folder with its description. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderModel extends TaskFolderSimpleModel {

	private String description;
}
