/*
 * Groups a company's codes into four lists by type, each starting empty rather than null so
 * callers can add to or send it without a null check.
 */
package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * All the codes of a company, by type.
 */
@Getter
@Setter
@NoArgsConstructor
public class MultipleDomainCodeModel {

	private List<SimpleDomainCodeModel> positions = new ArrayList<>();
	private List<SimpleDomainCodeModel> grades = new ArrayList<>();
	private List<SimpleDomainCodeModel> duties = new ArrayList<>();
	private List<SimpleDomainCodeModel> userGroups = new ArrayList<>();
}
