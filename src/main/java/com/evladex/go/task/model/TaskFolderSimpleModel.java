package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.CircleModel;
import com.evladex.go.core.domain.model.SeparableModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A folder as lists show it; closedAt is null while it is alive, deletedDeptViewer names its viewers. */
@Getter
@Setter
@NoArgsConstructor
public class TaskFolderSimpleModel implements SeparableModel {

	private Long id;

	private String name;

	private Long deptId;

	private String departmentName;

	private boolean publicFlag;

	private List<TaskIssueTypeModel> types = new ArrayList<>();

	private long taskCount;

	private long attachSize;

	private Date closedAt;

	private Date createdAt;

	private CircleModel share = new CircleModel();

	private CircleModel deletedDeptViewer = new CircleModel();
}
