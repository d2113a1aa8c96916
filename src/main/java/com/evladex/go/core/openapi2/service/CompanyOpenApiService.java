package com.evladex.go.core.openapi2.service;

import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanySimpleListModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.openapi2.model.CompanyBaseCreateV1Model;
import com.evladex.go.core.openapi2.model.CompanyBaseUpdateV1Model;
import com.evladex.go.core.openapi2.model.CompanyBaseV1Model;
import com.evladex.go.core.openapi2.model.CompanySimpleV1Model;
import com.evladex.go.core.service.CompanyApiProcessor;
import com.evladex.go.core.service.CompanyService;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Sites through the server API: a system admin creates, lists and deletes them; a site's own admin
 * (or a system admin) reads and changes it.
 */
@Service
@RequiredArgsConstructor
public class CompanyOpenApiService {

	private final CompanyApiProcessor companyApiProcessor;
	private final CompanyService companyService;
	private final OpenApiRequesterService requesterService;

	/**
	 * @throws NotFoundCompanyException when there is no such site
	 */
	@Transactional(readOnly = true)
	public CompanyBaseV1Model getCompany(Long companyId, Long accountId) {
		checkExists(companyId);
		requesterService.checkSiteAdmin(accountId, companyId);
		return toV1Model(companyApiProcessor.getCompanyBase(companyId));
	}

	/** Creates a site with its root department (system admin only). */
	@Transactional
	public CompanyBaseV1Model createCompany(CompanyBaseCreateV1Model model, Long accountId) {
		requesterService.checkSystemAdmin(accountId);
		CompanyBaseModel base = new CompanyBaseModel();
		base.setName(model.getName());
		base.setDomainName(model.getDomainName());
		base.setSiteUrl(model.getSiteUrl());
		base.setLocale(model.getLocale());
		base.setMailQuota(model.getMailQuota());
		base.setStorageQuota(model.getStorageQuota());
		return toV1Model(companyApiProcessor.createCompany(base, accountId));
	}

	/**
	 * @throws NotFoundCompanyException when there is no such site
	 */
	@Transactional
	public CompanyBaseV1Model updateCompany(Long companyId, CompanyBaseUpdateV1Model model, Long accountId) {
		checkExists(companyId);
		requesterService.checkSiteAdmin(accountId, companyId);
		return toV1Model(companyApiProcessor.updateCompany(companyId, toBaseModel(model), accountId));
	}

	/**
	 * Deletes a site without users (system admin only) and gives its mail domain.
	 *
	 * @throws NotFoundCompanyException when there is no such site
	 */
	@Transactional
	public String deleteCompany(Long companyId, Long accountId) {
		String domainName = checkExists(companyId);
		requesterService.checkSystemAdmin(accountId);
		companyApiProcessor.deleteCompany(companyId, accountId);
		return domainName;
	}

	/** One page of the sites whose name, mail domain or address holds the keyword (system admin only). */
	@Transactional(readOnly = true)
	public PageModel<CompanySimpleV1Model> getCompanies(Long accountId, int page, int offset, String keyword, String direction, String property) {
		requesterService.checkSystemAdmin(accountId);
		PageModel<CompanySimpleListModel> companies = companyApiProcessor.getCompanies(page, offset, keyword, direction, property, accountId);
		List<CompanySimpleV1Model> content = companies.getContent().stream().map(CompanyOpenApiService::toV1Model).collect(Collectors.toList());
		return new PageModel<>(content, companies.getPageInfo());
	}

	/** The same change as CompanyBaseModel, which the site control option checks. */
	public static CompanyBaseModel toBaseModel(CompanyBaseUpdateV1Model model) {
		CompanyBaseModel base = new CompanyBaseModel();
		base.setName(model.getName());
		base.setDomainName(model.getDomainName());
		base.setSiteUrl(model.getSiteUrl());
		base.setLocale(model.getLocale());
		base.setMailQuota(model.getMailQuota());
		base.setStorageQuota(model.getStorageQuota());
		return base;
	}

	private String checkExists(Long companyId) {
		com.evladex.go.core.domain.Company company = companyService.getCompany(companyId);
		if (company == null) {
			throw new NotFoundCompanyException("company not found: " + companyId);
		}
		return company.getDomainName();
	}

	private static CompanyBaseV1Model toV1Model(CompanyBaseModel base) {
		CompanyBaseV1Model model = new CompanyBaseV1Model();
		model.setId(base.getId());
		model.setName(base.getName());
		model.setUuid(base.getUuid());
		model.setDomainName(base.getDomainName());
		model.setSiteUrl(base.getSiteUrl());
		model.setLocale(base.getLocale());
		model.setMailQuota(base.getMailQuota());
		model.setStorageQuota(base.getStorageQuota());
		model.setUserCount(base.getUserCount());
		model.setCreatedAt(base.getCreatedAt());
		return model;
	}

	private static CompanySimpleV1Model toV1Model(CompanySimpleListModel company) {
		CompanySimpleV1Model model = new CompanySimpleV1Model();
		model.setId(company.getId());
		model.setName(company.getName());
		model.setDomainName(company.getDomainName());
		model.setSiteUrl(company.getSiteUrl());
		model.setLocale(company.getLocale());
		model.setUserCount(company.getUserCount());
		model.setCreatedAt(company.getCreatedAt());
		return model;
	}
}
