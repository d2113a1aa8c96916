package com.evladex.go.core.domain.model;

import com.evladex.go.core.domain.User;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user in short, as lists and member pickers show him.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleUserModel {

	private Long id;
	private Long companyId;
	private String name;
	private String email;
	private String employeeNumber;
	private String position;
	private String thumbnail;
	/** The user's representative department, if any. */
	private String deptName;

	public SimpleUserModel(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	public SimpleUserModel(User user) {
		this(user.getId(), user.getName());
		this.companyId = user.getCompanyId();
		this.email = user.getEmail();
		this.employeeNumber = user.getEmployeeNumber();
		this.position = user.getPosition();
	}
}
