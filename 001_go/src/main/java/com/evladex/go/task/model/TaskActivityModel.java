package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An activity of a task, with its files and the number of its comments. As a request, attaches name files uploaded before (and kept ones by id). */
@Getter
@Setter
@NoArgsConstructor
public class TaskActivityModel {

	private Long id;

	private Long taskId;

	private String content;

	private SimpleUserModel creator;

	private Date createdAt;

	private Date updatedAt;

	private List<AttachModel> attaches = new ArrayList<>();

	private int commentCount;
}
