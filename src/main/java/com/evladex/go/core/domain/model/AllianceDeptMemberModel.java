package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department membership as the partner (alliance) system reads it: the department and the user
 * by id and by key, the duty's code and whether he heads it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceDeptMemberModel {

	private Long deptId;

	private String deptCode;

	private Long userId;

	private String email;

	private String dutyCode;

	private boolean master;

	private boolean representative;

	private int sortOrder;
}
