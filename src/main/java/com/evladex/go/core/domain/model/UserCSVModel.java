package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user as a line of the user CSV import (and of the export that can be imported again): see
 * CsvFieldConstants.CSV_USER_FORM_DOWNLOAD for the columns. The password is never exported.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserCSVModel implements CsvDatable {

	private String loginId;
	private String name;
	private String password;
	private String employeeNumber;
	private String positionCode;
	private String gradeCode;
	/** Department codes, ";" separated, the representative one first. */
	private String deptCodes;
	/** User group codes, ";" separated. */
	private String userGroupCodes;
	private String mobileNo;
	private String directTel;

	/** The line's cells, in the columns' order. */
	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { loginId, name, password, employeeNumber, positionCode, gradeCode, deptCodes, userGroupCodes, mobileNo, directTel };
	}

	/** A line read back: missing cells are empty. */
	public static UserCSVModel of(String[] cells) {
		UserCSVModel model = new UserCSVModel();
		model.loginId = cell(cells, 0);
		model.name = cell(cells, 1);
		model.password = cell(cells, 2);
		model.employeeNumber = cell(cells, 3);
		model.positionCode = cell(cells, 4);
		model.gradeCode = cell(cells, 5);
		model.deptCodes = cell(cells, 6);
		model.userGroupCodes = cell(cells, 7);
		model.mobileNo = cell(cells, 8);
		model.directTel = cell(cells, 9);
		return model;
	}

	private static String cell(String[] cells, int index) {
		if (cells == null || index >= cells.length || cells[index] == null || cells[index].trim().isEmpty()) {
			return null;
		}
		return cells[index].trim();
	}
}
