package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department on the board statistics page: its name, members and sub-departments.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptBoardStatModel implements CsvDatable {

	private Long id;

	private String name;

	private String code;

	private String parentName;

	private long memberCount;

	private long childCount;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, code, String.valueOf(memberCount), String.valueOf(childCount) };
	}
}
