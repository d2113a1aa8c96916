package com.evladex.go.core.validator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.service.ConfigProvider;

/**
 * With the site control option on, sites are created, renamed and deleted by the system that
 * controls them, not by the admin console.
 */
@Component
public class SiteControlOptionValidator {

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private CompanyRepository companyRepository;

	/** Refuses when the site control option is on. */
	public void validateOptionOff() {
		if (configProvider.isSiteControlOptionOn()) {
			throw new BadRequestException("sites are controlled by the site control option");
		}
	}

	/** With the option on, refuses a change of the site's name, mail domain or address. */
	public void validateOptionOff(Long id, CompanyBaseModel model) {
		if (!configProvider.isSiteControlOptionOn()) {
			return;
		}
		Company company = id == null ? null : companyRepository.findOne(id);
		if (company == null || model == null || changes(model.getName(), company.getName()) || changes(model.getDomainName(), company.getDomainName())
				|| changes(model.getSiteUrl(), company.getSiteUrl())) {
			throw new BadRequestException("sites are controlled by the site control option");
		}
	}

	private static boolean changes(String wanted, String current) {
		return wanted != null && !wanted.trim().equals(current);
	}
}
