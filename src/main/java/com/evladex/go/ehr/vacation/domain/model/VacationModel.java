package com.evladex.go.ehr.vacation.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.ehr.vacation.domain.Vacation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's term with its balance (and, when read alone, its points); as a line of the upload CSV
 * (the template is empty), the holder's email, the points, why and, for an account using HR, his
 * hire date.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationModel implements CsvDatable {

	private Long id;

	private Long userId;

	private String startDate;

	private String endDate;

	private double point;

	private boolean expired;

	private String email;

	private String reason;

	private String hireDate;

	private List<VacationPointModel> vacationPointModels = new ArrayList<>();

	public VacationModel(Vacation vacation) {
		this.id = vacation.getId();
		this.userId = vacation.getUserId();
		this.startDate = vacation.getStartDate();
		this.endDate = vacation.getEndDate();
		this.point = vacation.getPoint();
		this.expired = vacation.isExpired();
	}

	/** The message keys of the upload CSV's columns. */
	public static String[] getUploadCsvFieldNames(boolean accountUseEhr) {
		return accountUseEhr ? new String[] { "vacation.csv.email", "vacation.csv.point", "vacation.csv.reason", "vacation.csv.hiredate" }
				: new String[] { "vacation.csv.email", "vacation.csv.point", "vacation.csv.reason" };
	}

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		return new String[] { email, String.valueOf(point), reason, hireDate };
	}
}
