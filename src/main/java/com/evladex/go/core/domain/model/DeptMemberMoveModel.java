package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where a membership moves: to targetDeptId, at the position sortOrder among its members.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptMemberMoveModel {

	private Long targetDeptId;

	private int sortOrder;
}
