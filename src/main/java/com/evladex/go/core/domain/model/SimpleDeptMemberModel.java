package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department membership as the admin edits it; also a row of the member CSV export and import.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleDeptMemberModel implements CsvDatable {

	public static final String TYPE_MASTER = "master";
	public static final String TYPE_MEMBER = "member";

	/** The membership id. */
	private Long id;

	private Long deptId;

	private String deptName;

	private String deptCode;

	private Long userId;

	private String loginId;

	private String name;

	private String email;

	private String position;

	private Long dutyId;

	private String duty;

	private String dutyCode;

	/** "master" for a head of the department, else "member". */
	private String type;

	private boolean representative;

	private int sortOrder;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { deptCode, deptName, loginId, name, type, dutyCode, String.valueOf(representative) };
	}
}
