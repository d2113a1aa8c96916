package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in a department (deptMemberId is the membership's id, not the user's); type is "master" or "member".
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleDeptMemberV1Model {

	private Long deptMemberId;

	private Long deptId;

	private String deptName;

	private Long userId;

	private String loginId;

	private String name;

	private String email;

	private String position;

	private String duty;

	private String type;

	private boolean representative;

	private int sortOrder;
}
