package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A code (position, grade, duty or user group) as the partner (alliance) system reads it.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceDomainCodeModel {

	private Long id;

	private Long companyId;

	/** POSITION, GRADE, DUTY or USERGROUP. */
	private String codeType;

	private String code;

	private String name;

	private int sortOrder;
}
