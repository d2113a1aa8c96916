/*
 * Mutable Lombok bean for a user with his position and grade ids and names, plus his user group
 * and department ids; it holds no logic.
 */
package com.evladex.go.core.openapi2.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as the server API manages it, with his codes and departments.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserV1Model {

	private Long id;

	private Long companyId;

	private String loginId;

	private String name;

	private String email;

	private String employeeNumber;

	private String position;

	private String status;

	private String locale;

	private String mobileNo;

	private String directTel;

	private Long positionId;

	private String positionName;

	private Long gradeId;

	private String gradeName;

	/**
	 * Both id lists start empty, so a new model gives empty lists, not null, until a setter
	 * replaces them.
	 */
	private List<Long> userGroupIds = new ArrayList<>();

	private List<Long> deptIds = new ArrayList<>();

	private Date createdAt;
}
