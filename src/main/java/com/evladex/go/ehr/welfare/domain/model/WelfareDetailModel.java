package com.evladex.go.ehr.welfare.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.CsvDatable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's welfare points of a year (no id while none were set), with their changes when read alone.
 */
@Getter
@Setter
@NoArgsConstructor
public class WelfareDetailModel implements CsvDatable {

	private Long id;

	private Long userId;

	private String userName;

	private String employeeNumber;

	private String deptName;

	private String hireDate;

	private String year;

	private double point;

	private List<ActionLogModel> changes = new ArrayList<>();

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { userName, employeeNumber, deptName, hireDate, year, String.valueOf(point) };
	}
}
