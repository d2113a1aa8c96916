package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether a name (a domain, a site) is taken already.
 */
@Getter
@Setter
@NoArgsConstructor
public class CompanyDuplicatedModel {

	private String name;
	private boolean duplicated;

	public CompanyDuplicatedModel(String name, boolean duplicated) {
		this.name = name;
		this.duplicated = duplicated;
	}
}
