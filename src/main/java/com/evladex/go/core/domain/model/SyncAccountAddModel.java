package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An account a directory sync adds: its e-mail id (the login id; the address is it at the
 * company's domain), password and name, and, by their codes, its position, user group, mail group
 * and department.
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncAccountAddModel {

	private String emailId;

	private String password;

	private String name;

	private String employeeNumber;

	private String positionCode;

	private String userGroupCode;

	private String emailGroupCode;

	private String deptCode;
}
