package com.evladex.go.ehr.vacation.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's term in the statistics: his department, employee number and account status beside
 * the points.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationPointStatModel extends VacationDetailModel implements CsvDatable {

	private String employeeNumber;

	private String deptName;

	private String userStatus;

	/** The message keys of the CSV download's columns. */
	public static String[] getDownloadCsvFieldNames() {
		return new String[] { "vacation.csv.name", "vacation.csv.employee.number", "vacation.csv.dept", "vacation.csv.hiredate",
				"vacation.csv.term", "vacation.csv.granted", "vacation.csv.used", "vacation.csv.remain" };
	}

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { getUserName(), employeeNumber, deptName, getHireDate(), getStartDate() + " ~ " + getEndDate(),
				String.valueOf(getGrantedPoint()), String.valueOf(getUsedPoint()), String.valueOf(getRemainPoint()) };
	}
}
