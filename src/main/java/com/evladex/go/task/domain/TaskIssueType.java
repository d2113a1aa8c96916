package com.evladex.go.task.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A company's issue type: its statuses and transitions make the workflow of its tasks. */
@Entity
@Table(name = "go_task_issue_types")
@Getter
@Setter
@NoArgsConstructor
public class TaskIssueType {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	@Column(length = 4000)
	private String description;

	private Date createdAt = new Date();
}
