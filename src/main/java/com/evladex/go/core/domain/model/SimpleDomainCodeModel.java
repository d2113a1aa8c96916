package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A position, grade, duty or user group in short.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleDomainCodeModel {

	private Long id;
	private Long companyId;
	/** "position", "grade", "duty" or "usergroup". */
	private String type;
	private String code;
	private String name;
	private int sortOrder;
}
