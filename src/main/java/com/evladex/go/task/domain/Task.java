package com.evladex.go.task.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A task of a folder: of an issue type, in one of its statuses, with the users it concerns. */
@Entity
@Table(name = "go_tasks")
@Getter
@Setter
@NoArgsConstructor
public class Task {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long folderId;

	private Long issueTypeId;

	private Long statusId;

	private String name;

	@Lob
	private String content;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_task_assignees")
	private Set<Long> assigneeIds = new LinkedHashSet<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_task_referers")
	private Set<Long> refererIds = new LinkedHashSet<>();

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_task_approvers")
	private Set<Long> approverIds = new LinkedHashSet<>();

	private Date beginDate;

	private Date dueDate;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/** What a task holds that a status lets change, with the kind of field it is. */
	public enum TaskAttribute {
		NAME("text"), CONTENT("html"), ASSIGNEE("users"), REFERER("users"), APPROVER("users"), BEGIN_DATE("date"), DUE_DATE("date"), ATTACH("files");

		private final String type;

		TaskAttribute(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}
	}
}
