package com.evladex.go.task.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A department member and the tasks assigned to him within a time. */
@Getter
@Setter
@NoArgsConstructor
public class MemberTasksModel {

	private SimpleUserModel member;

	private List<TaskSimpleModel> tasks = new ArrayList<>();
}
