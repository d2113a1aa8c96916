package com.evladex.go.core.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A new or changed code: its code and name (a sort order above 0 places it).
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainCodeUpdateV1Model {

	private String code;

	private String name;

	private int sortOrder;
}
