/*
 * JPA entity for go_task_folder_separators rows. deptId ties a separator to its department by
 * plain id, and sortOrder places it in that department's list.
 */
package com.evladex.go.task.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A separator between the folders of a department's list. */
@Entity
@Table(name = "go_task_folder_separators")
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderSeparator {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long deptId;

	private String name;

	/**
	 * A primitive int, so it is 0 until set.
	 */
	private int sortOrder;
}
