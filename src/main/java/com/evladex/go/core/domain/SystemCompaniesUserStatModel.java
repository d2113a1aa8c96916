/*
 * Plain data holder, not mapped to a table; companies starts as an empty list rather than null,
 * and companyCount and totalUserCount are set by callers, not derived from it.
 */
package com.evladex.go.core.domain;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The active users of every company, and their sum.
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemCompaniesUserStatModel {

	private int companyCount;
	private long totalUserCount;
	private List<CompanyUserStat> companies = new ArrayList<>();

	@Getter
	@Setter
	@NoArgsConstructor
	public static class CompanyUserStat {

		private Long companyId;
		private String name;
		private long userCount;
	}
}
