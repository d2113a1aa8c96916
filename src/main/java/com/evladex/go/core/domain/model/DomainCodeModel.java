package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position, grade, duty or user group as the admin edits it; also a row of the code CSV download.
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainCodeModel implements CsvDatable {

	private Long id;

	private Long companyId;

	/** "position", "grade", "duty" or "usergroup". */
	private String codeType;

	private String code;

	private String name;

	private int sortOrder;

	/** Users (for a duty: memberships) holding the code. */
	private long userCount;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { code, name, String.valueOf(sortOrder) };
	}
}
