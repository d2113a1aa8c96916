package com.evladex.go.doms.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The uuids DOMS issues to the system and to its sites (each site by its id).
 */
@Getter
@Setter
@NoArgsConstructor
public class SystemAndCompaniesModel {

	private String systemUuid;

	private List<CompanyUuid> companies = new ArrayList<>();

	/** A site's id and the uuid it gets. */
	@Getter
	@Setter
	@NoArgsConstructor
	public static class CompanyUuid {

		private Long id;

		private String uuid;
	}
}
