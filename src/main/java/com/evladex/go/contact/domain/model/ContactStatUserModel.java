package com.evladex.go.contact.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user of the company and how many contacts his own address book holds.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactStatUserModel implements CsvDatable {

	private Long userId;

	private String name;

	private String loginId;

	private String email;

	private long contactCount;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, loginId, email, String.valueOf(contactCount) };
	}
}
