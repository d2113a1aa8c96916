/*
 * Looks companies up through the repository in read-only transactions. It also runs two
 * system-admin jobs that walk every company in ascending id order and hand each id to
 * CompanyApiProcessor. Both jobs check the current session's admin flag first. They run with
 * transactions suspended, so no transaction of this class spans the loop.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.UnauthorizedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.Company;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.session.SessionContext;

/**
 * Looks companies (sites) up.
 */
@Service
@Transactional(readOnly = true)
public class CompanyService {

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private ConfigProvider configProvider;

	public List<Company> getAllCompanies() {
		// The ascending id order gives the batch jobs and other callers a stable order of
		// companies.
		return companyRepository.findAll(new Sort(Sort.Direction.ASC, "id"));
	}

	public Page<Company> getAllCompanies(Pageable pageable) {
		return companyRepository.findAll(pageable);
	}

	/**
	 * A mutable list, since callers sort it.
	 */
	public List<Company> getCompaniesBySiteUrl(String siteUrl) {
		return new ArrayList<>(companyRepository.findBySiteUrl(siteUrl));
	}

	public List<Company> getCompaniesByDomainName(String domainName) {
		return companyRepository.findByDomainNameOrderByIdAsc(domainName);
	}

	public Company getCompanyById(Long companyId) {
		// A null id returns null without querying the repository.
		return companyId == null ? null : companyRepository.findOne(companyId);
	}

	public Company getCompany(Long companyId) {
		return getCompanyById(companyId);
	}

	public Company getCompanyByUuid(String uuid) {
		return uuid == null ? null : companyRepository.findByUuid(uuid);
	}

	/**
	 * The first company on the system's default domain.
	 */
	public Company getDefaultDomainCompany() {
		List<Company> companies = companyRepository.findByDomainNameOrderByIdAsc(configProvider.getDefaultDomain());
		// The query is ordered by ascending id, so the lowest-id company on the default domain
		// wins. No company on that domain gives null.
		return companies.isEmpty() ? null : companies.get(0);
	}

	@Autowired
	private CompanyApiProcessor companyApiProcessor;

	@Autowired
	private SessionContext sessionContext;

	/** Sends every company's attachment usage to the linked server (system admins only). */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void updateAllCompaniesAttachUsage() {
		checkSystemAdmin();
		// An exception from one company stops the loop. The calls already made for earlier
		// companies are not undone here.
		getAllCompanies().forEach(company -> companyApiProcessor.saveAttachUsageByCompanyId(company.getId()));
	}

	/** Reads every company's account quota from the linked server and keeps it (system admins only). */
	@Transactional(propagation = Propagation.NOT_SUPPORTED)
	public void verifyCompaniesAccountQuota() {
		checkSystemAdmin();
		getAllCompanies().forEach(company -> companyApiProcessor.setCompanyAccountQuota(company.getId()));
	}

	private void checkSystemAdmin() {
		if (!sessionContext.isSystemAdmin()) {
			// This is Shiro's UnauthorizedException, not the v2 exception used by the group
			// service.
			throw new UnauthorizedException("system admins only");
		}
	}
}
