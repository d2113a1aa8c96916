package com.evladex.go.task.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's task folder: the issue types it takes, its share circle (JSON), whether its company
 * reads it, its viewers, and when it was stopped (then it takes no new tasks).
 */
@Entity
@Table(name = "go_task_folders")
@Getter
@Setter
@NoArgsConstructor
public class TaskFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long deptId;

	private String name;

	@Column(length = 4000)
	private String description;

	private boolean publicFlag;

	/** The share circle's nodes as JSON. */
	@Column(length = 4000)
	private String share;

	@ElementCollection
	@CollectionTable(name = "go_task_folder_types")
	private Set<Long> issueTypeIds = new LinkedHashSet<>();

	@ElementCollection
	@CollectionTable(name = "go_task_folder_viewers")
	private Set<Long> viewerIds = new LinkedHashSet<>();

	private int sortOrder;

	private Long creatorId;

	private Date closedAt;

	private Date createdAt = new Date();
}
