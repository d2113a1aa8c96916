package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What a department holds, as clients sync it: its sub-departments and its members (user ids),
 * both in their order. A deleted department holds nothing.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptChildrenModel {

	private Long deptId;
	private Long companyId;
	private boolean deleted;
	private List<Long> childDeptIds = new ArrayList<>();
	private List<Long> memberIds = new ArrayList<>();
	private Date updatedAt;
}
