/*
 * JPA entity for go_task_statuses rows, linked to its issue type only by the plain id issueTypeId;
 * sortOrder gives its place among that type's statuses.
 */
package com.evladex.go.task.domain;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A status of an issue type (the first is a new task's), with the attributes a task in it may change. */
@Entity
@Table(name = "go_task_statuses")
@Getter
@Setter
@NoArgsConstructor
public class TaskStatus {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long issueTypeId;

	private String name;

	/**
	 * Stored by constant name rather than ordinal, so reordering StatusType does not change the
	 * meaning of saved rows; a new status defaults to READY.
	 */
	@Enumerated(EnumType.STRING)
	private StatusType type = StatusType.READY;

	private int sortOrder;

	/**
	 * Loaded eagerly with the status and stored by constant name in go_task_status_attributes; the
	 * LinkedHashSet keeps insertion order and drops duplicates.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_task_status_attributes")
	@Enumerated(EnumType.STRING)
	private Set<Task.TaskAttribute> editableAttributes = new LinkedHashSet<>();

	/**
	 * The kind of a status, kept apart from its free-text name.
	 */
	public enum StatusType {
		READY, PROGRESS, COMPLETE
	}
}
