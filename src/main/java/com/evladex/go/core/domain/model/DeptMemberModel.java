/*
 * Describes one user's membership in a department, with its duty, head and representative flags
 * and order, for JSON and a six-cell CSV row.
 */
package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A member of a department: the user and what he holds there.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptMemberModel implements CsvDatable {

	/** The membership id. */
	private Long id;
	private Long deptId;
	private String deptName;
	private Long userId;
	private String name;
	private String email;
	private String employeeNumber;
	private String position;
	private String thumbnail;
	private Long dutyId;
	private String duty;
	private boolean master;
	private boolean representative;
	private int sortOrder;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		// The last cell names the role from the master flag alone, using SimpleDeptMemberModel's
		// constants; ids and the representative flag are not exported.
		return new String[] { name, email, employeeNumber, position, duty,
				master ? SimpleDeptMemberModel.TYPE_MASTER : SimpleDeptMemberModel.TYPE_MEMBER };
	}
}
