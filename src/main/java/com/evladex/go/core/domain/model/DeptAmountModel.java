package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How much of one kind of data a department holds (its members, sub-departments, attached files).
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptAmountModel implements CsvDatable {

	private String title;

	private long amount;

	public DeptAmountModel(String title, long amount) {
		this.title = title;
		this.amount = amount;
	}

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { title, String.valueOf(amount) };
	}
}
