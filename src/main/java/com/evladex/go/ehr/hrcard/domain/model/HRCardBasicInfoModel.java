package com.evladex.go.ehr.hrcard.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The basic section of an HR card: the user's own fields. The name, email, department and status
 * are read only here; the workbook's line has them in this order.
 */
@Getter
@Setter
@NoArgsConstructor
public class HRCardBasicInfoModel implements CsvDatable {

	private Long userId;

	private String email;

	private String name;

	private String employeeNumber;

	private String deptName;

	private String position;

	private String hireDate;

	private String leaveDate;

	private String status;

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { email, name, employeeNumber, deptName, position, hireDate, leaveDate };
	}
}
