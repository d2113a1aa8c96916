package com.evladex.go.core.openapi2.validator;

import com.evladex.go.core.openapi2.model.CompanyBaseUpdateV1Model;
import com.evladex.go.core.openapi2.service.CompanyOpenApiService;
import com.evladex.go.core.validator.SiteControlOptionValidator;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * The site control option for the server API: while it is on, sites are neither created nor
 * deleted, and a change may not touch a site's name, mail domain or address.
 */
@Component
@RequiredArgsConstructor
public class SiteControlOptionV1Validator {

	private final SiteControlOptionValidator siteControlOptionValidator;

	/** Refuses when the site control option is on. */
	public void validateOptionOff() {
		siteControlOptionValidator.validateOptionOff();
	}

	/** With the option on, refuses a change of the site's name, mail domain or address. */
	public void validateOptionOff(Long companyId, CompanyBaseUpdateV1Model model) {
		siteControlOptionValidator.validateOptionOff(companyId, model == null ? null : CompanyOpenApiService.toBaseModel(model));
	}
}
