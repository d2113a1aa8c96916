package com.evladex.go.core.domain.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of the admin's user list (and of its CSV download).
 */
@Getter
@Setter
@NoArgsConstructor
public class UserRowModel implements CsvDatable {

	private Long id;
	private String name;
	private String loginId;
	private String email;
	private String employeeNumber;
	private String position;
	private String grade;
	/** The departments' names, the representative one first, comma separated. */
	private String deptNames;
	/** The user groups' names, comma separated. */
	private String userGroups;
	/** "online", "stop" or "sleep". */
	private String status;
	private String mailGroup;
	private Date createdAt;
	private Date lastLoginedAt;

	/** The cells of CsvFieldConstants.USERS_DOWNLOAD. */
	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { name, loginId, email, employeeNumber, position, grade, deptNames, userGroups, status, mailGroup,
				createdAt == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(createdAt) };
	}
}
