package com.evladex.go.core.openapi2.model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new or changed user: the fields given are set; status is "online", "stop" or "sleep"; the code ids are the site's position, grade and user group ids.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserUpdateV1Model {

	private String loginId;

	private String password;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	private String status;

	private String locale;

	private String mobileNo;

	private String directTel;

	private Long positionId;

	private Long gradeId;

	private List<Long> userGroupIds;

	private List<Long> deptIds;
}
