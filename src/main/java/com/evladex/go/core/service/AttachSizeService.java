/*
 * Recomputes the total bytes of each company's attachments and stores the figure through
 * CompanyApiProcessor as the site setting "attach_used_size". Only a system admin may run it, and
 * the whole pass over all companies is one transaction.
 */
package com.evladex.go.core.service;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.repository.AttachUsageRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * The attachment storage used by each company, against its quota.
 */
@Service
public class AttachSizeService {

	static final String ATTACH_USED_SIZE = "attach_used_size";

	@Autowired
	private CompanyService companyService;

	@Autowired
	private AttachUsageRepository attachUsageRepository;

	@Autowired
	private CompanyApiProcessor companyApiProcessor;

	@Autowired
	private SessionContext sessionContext;

	/** Measures each company's attachments and keeps the bytes used (SITE "attach_used_size"); system admins only. */
	@Transactional
	public void updateCompanyQuota() {
		// Refused callers get Shiro's UnauthorizedException before any company is read.
		if (!sessionContext.isSystemAdmin()) {
			throw new UnauthorizedException("system admins only");
		}
		for (Company company : companyService.getAllCompanies()) {
			long used = 0;
			for (Object[] row : attachUsageRepository.sumSizeByOwnerType(company.getId())) {
				// Each row's second column holds a sum, and a null sum counts as 0. For example,
				// sums 2048, null and 512 give 2560.
				used += row[1] == null ? 0 : ((Number) row[1]).longValue();
			}
			// The total is written as a decimal string, so a company with no rows gets "0".
			companyApiProcessor.saveSiteConfig(company.getId(), ATTACH_USED_SIZE, String.valueOf(used));
		}
	}
}
