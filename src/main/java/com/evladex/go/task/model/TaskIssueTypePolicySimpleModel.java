package com.evladex.go.task.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An issue type as the admin's list shows it. */
@Getter
@Setter
@NoArgsConstructor
public class TaskIssueTypePolicySimpleModel extends TaskIssueTypeModel {

	private String description;

	private Date createdAt;
}
