package com.evladex.go.core.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Where a department moves: under targetParentId, at the position sortOrder among its siblings.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptMoveModel {

	private Long targetParentId;

	private int sortOrder;
}
