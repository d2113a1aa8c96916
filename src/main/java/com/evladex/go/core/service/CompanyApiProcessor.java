/*
 * Runs site administration: listing, creating and deleting companies for the system admin, and
 * reading or changing one site for the system admin or that site's own admin. Mail and storage
 * quotas are kept as SITE-type CompanyConfig rows through saveSiteConfig, which also stores the
 * account quota fetched from the linked server. Attachment usage is summed from the repository and
 * posted to that server. Its address comes from the linked_server_url setting, or the local
 * default when that is empty.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InternalServerErrorException;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.CompanyGroup;
import com.evladex.go.core.domain.Department;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.model.BaseCompanyConfigModel;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.CompanySimpleListModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.MailConfigModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.StringsModel;
import com.evladex.go.core.repository.AttachUsageRepository;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyGroupRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.DepartmentRepository;
import com.evladex.go.core.repository.DomainCodeRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.mail.domain.model.MailDomainServiceModel;

/**
 * Sites (companies) as the admin console runs them: the system admin lists, creates and deletes
 * them; a site admin reads and changes his own. Account quotas and attachment usage are kept in
 * step with the linked server (system setting "linked_server_url", this machine by default).
 */
@Service
@Transactional(readOnly = true)
public class CompanyApiProcessor {

	/**
	 * Service setting holding the linked server's base address; DEFAULT_LINKED_SERVER_URL is used
	 * when it is empty.
	 */
	static final String LINKED_SERVER_URL = "linked_server_url";
	static final String DEFAULT_LINKED_SERVER_URL = "http://localhost:18112";
	/**
	 * SITE config name under which the account quota from the linked server is kept.
	 */
	static final String ACCOUNT_QUOTA = "account_quota";

	/**
	 * A RestTemplate with default settings, built by this bean and used for the linked server
	 * calls.
	 */
	private final RestTemplate restTemplate = new RestTemplate();

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private CompanyGroupRepository companyGroupRepository;

	@Autowired
	private CompanyGroupWebService companyGroupWebService;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private DepartmentRepository departmentRepository;

	@Autowired
	private DomainCodeRepository domainCodeRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private AttachUsageRepository attachUsageRepository;

	@Autowired
	private UserService userService;

	@Autowired
	private CompanyWebService companyWebService;

	@Autowired
	private ConfigManager configManager;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private ConfigWebService configWebService;

	/** One page of all sites (system admin only) whose name, mail domain or address holds the keyword. */
	public PageModel<CompanySimpleListModel> getCompanies(int page, int offset, String keyword, String direction, String order, Long userId) {
		checkSystemAdmin(userId);
		// The keyword is trimmed and lowercased, and contains lowercases each field, so matching
		// ignores case.
		String word = keyword == null ? "" : keyword.trim().toLowerCase();
		// Only asc, case ignored, sorts ascending; anything else, null included, sorts descending,
		// and a null order sorts by id.
		Sort sort = new Sort("asc".equalsIgnoreCase(direction) ? Sort.Direction.ASC : Sort.Direction.DESC, order == null ? "id" : order);
		List<CompanySimpleListModel> models;
		// Every site is loaded and filtered in memory; any runtime failure here, such as an order
		// naming no sortable property, is reported as a bad request.
		try {
			models = companyRepository.findAll(sort).stream().filter(company -> word.isEmpty() || contains(company.getName(), word)
					|| contains(company.getDomainName(), word) || contains(company.getSiteUrl(), word)).map(this::toListModel)
					.collect(Collectors.toList());
		} catch (RuntimeException e) {
			throw new BadRequestException("cannot sort sites by " + order, e);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	private static boolean contains(String value, String word) {
		return value != null && value.toLowerCase().contains(word);
	}

	/** All sites in short (system admin only). */
	public PageModel<CompanySimpleModel> getSimpleCompanies(Long userId) {
		checkSystemAdmin(userId);
		List<CompanySimpleModel> models = companyWebService.getSimpleCompanies();
		// One page holding every site: page 0 with a size equal to the count.
		return OrgReader.toPageModel(models, 0, models.size(), models.size());
	}

	/** The sites in the company's group (the company alone when it is in none). */
	public List<CompanySimpleListModel> getCompaniesInSameGroup(Long companyId) {
		// Group ids with no company row are skipped.
		return companyGroupWebService.getCompanyIdsInSameGroup(companyId).stream().map(companyRepository::findOne).filter(c -> c != null)
				.map(this::toListModel).collect(Collectors.toList());
	}

	/** Creates a site (system admin only) with its root department. */
	@Transactional
	public CompanyBaseModel createCompany(CompanyBaseModel model, Long userId) {
		checkSystemAdmin(userId);
		if (model == null || blank(model.getName()) || blank(model.getDomainName()) || blank(model.getSiteUrl())) {
			throw new BadRequestException("name, mail domain and site address are required");
		}
		// A null id means any existing site with this address is a conflict.
		checkSiteUrl(null, model.getSiteUrl());
		Company company = new Company();
		// The random UUID is what the linked server calls use to name the site.
		company.setUuid(UUID.randomUUID().toString());
		company.setName(model.getName().trim());
		// Domain and site address are stored trimmed and lowercased, the same form checkSiteUrl
		// compares.
		company.setDomainName(model.getDomainName().trim().toLowerCase());
		company.setSiteUrl(model.getSiteUrl().trim().toLowerCase());
		// Without a locale the installed locale is used.
		company.setLocale(blank(model.getLocale()) ? configProvider.getInstalledLocale().toString() : model.getLocale().trim());
		// Saved first so the generated id exists for the root department and the quota rows.
		company = companyRepository.save(company);
		// Each new site gets one root department named after it, with code ROOT.
		Department root = new Department();
		root.setCompanyId(company.getId());
		root.setName(company.getName());
		root.setCode("ROOT");
		departmentRepository.save(root);
		saveQuotas(company.getId(), model);
		return toBaseModel(company);
	}

	private static boolean blank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private void checkSiteUrl(Long companyId, String siteUrl) {
		for (Company other : companyRepository.findBySiteUrl(siteUrl.trim().toLowerCase())) {
			// The site being changed may keep its own address; any other site holding it is a
			// conflict.
			if (!other.getId().equals(companyId)) {
				throw new BadRequestException("site address in use: " + siteUrl);
			}
		}
	}

	private void saveQuotas(Long companyId, CompanyBaseModel model) {
		// A null quota leaves its setting as it was; a negative value is stored as 0, so -5
		// becomes "0".
		if (model.getMailQuota() != null) {
			saveSiteConfig(companyId, "mail_quota", String.valueOf(Math.max(0, model.getMailQuota())));
		}
		if (model.getStorageQuota() != null) {
			saveSiteConfig(companyId, "storage_quota", String.valueOf(Math.max(0, model.getStorageQuota())));
		}
	}

	/**
	 * Updates the SITE config row of that name or creates it, so a second call with the same name
	 * overwrites instead of adding a row.
	 */
	public void saveSiteConfig(Long companyId, String name, String value) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, name);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(CompanyConfig.ConfigType.SITE);
			config.setConfigName(name);
		}
		config.setConfigValue(value);
		companyConfigRepository.save(config);
	}

	/** Changes a site: its names, addresses, locale and quotas (those given); the system admin or the site's own admin. */
	@Transactional
	public CompanyBaseModel updateCompany(Long id, CompanyBaseModel model, Long userId) {
		return update(getCompanyOf(id, userId), model);
	}

	/** Changes the site's names, addresses, locale and quotas (those given), for whoever the caller let through. */
	public CompanyBaseModel update(Company company, CompanyBaseModel model) {
		// A blank domain or address leaves the stored one; a new address is checked against other
		// sites before it is set.
		if (!blank(model.getDomainName())) {
			company.setDomainName(model.getDomainName().trim().toLowerCase());
		}
		if (!blank(model.getSiteUrl())) {
			checkSiteUrl(company.getId(), model.getSiteUrl());
			company.setSiteUrl(model.getSiteUrl().trim().toLowerCase());
		}
		applyBase(company, model);
		saveQuotas(company.getId(), model);
		return toBaseModel(companyRepository.save(company));
	}

	/** Changes a site's base info: its name and locale (those given). */
	@Transactional
	public CompanyBaseModel updateCompanyBaseConfig(Long id, CompanyBaseModel model, Long userId) {
		Company company = getCompanyOf(id, userId);
		applyBase(company, model);
		return toBaseModel(companyRepository.save(company));
	}

	private void applyBase(Company company, CompanyBaseModel model) {
		// A null name is left alone, but a given blank one is refused; a blank locale is ignored.
		if (model.getName() != null) {
			if (blank(model.getName())) {
				throw new BadRequestException("site name is empty");
			}
			company.setName(model.getName().trim());
		}
		if (!blank(model.getLocale())) {
			company.setLocale(model.getLocale().trim());
		}
	}

	/** The site, for the system admin or the site's own admin; NotFoundException for others. */
	private Company getCompanyOf(Long id, Long userId) {
		Company company = id == null ? null : companyRepository.findOne(id);
		User user = userService.get(userId);
		boolean systemAdmin = userService.hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN);
		// A missing site, a missing user, and another company's site for someone without the
		// system admin role all give the same NotFoundException.
		if (company == null || user == null || (!systemAdmin && !company.getId().equals(user.getCompanyId()))) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return company;
	}

	/** Deletes sites (system admin only); none when one of them still has users or is the admin's own. */
	@Transactional
	public void deleteCompanies(List<Long> ids, Long userId) {
		checkSystemAdmin(userId);
		// A null or empty list is refused before anything is loaded.
		if (ids == null || ids.isEmpty()) {
			throw new BadRequestException("no site ids");
		}
		List<Company> companies = new ArrayList<>();
		for (Long id : ids) {
			Company company = id == null ? null : companyRepository.findOne(id);
			if (company == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
			}
			companies.add(company);
		}
		// All sites are loaded, then all checked, then all removed, so a missing id or a failed
		// check stops the call before any site is removed.
		companies.forEach(company -> checkDeletable(company, userId));
		companies.forEach(this::remove);
	}

	@Transactional
	public void deleteCompany(Long id, Long userId) {
		deleteCompanies(java.util.Collections.singletonList(id), userId);
	}

	/** Deletes the sites of the mail domains (system admin only). */
	@Transactional
	public void deleteCompaniesByDomainNames(StringsModel domainNames, Long userId) {
		checkSystemAdmin(userId);
		if (domainNames == null || domainNames.getStrs() == null || domainNames.getStrs().isEmpty()) {
			throw new BadRequestException("no domain names");
		}
		List<Long> ids = new ArrayList<>();
		for (String domainName : domainNames.getStrs()) {
			// Domains are matched trimmed and lowercased; every site with a matching domain is
			// collected, and a domain with none fails the call before deleteCompanies runs.
			List<Company> companies = companyRepository.findByDomainNameOrderByIdAsc(domainName == null ? null : domainName.trim().toLowerCase());
			if (companies.isEmpty()) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
			}
			companies.forEach(company -> ids.add(company.getId()));
		}
		// deleteCompanies checks the admin role again and applies the per-site checks.
		deleteCompanies(ids, userId);
	}

	private void checkDeletable(Company company, Long userId) {
		User user = userService.get(userId);
		if (company.getId().equals(user.getCompanyId())) {
			throw new BadRequestException("the admin's own site cannot be deleted");
		}
		// Users in ONLINE, SLEEP or STOP status block deletion; users in any other status do not.
		if (userRepository.findByCompanyIdInAndStatusIn(java.util.Collections.singletonList(company.getId()),
				java.util.EnumSet.of(User.Status.ONLINE, User.Status.SLEEP, User.Status.STOP)).size() > 0) {
			throw new BadRequestException("site " + company.getId() + " still has users");
		}
	}

	private void remove(Company company) {
		Long companyId = company.getId();
		// The site's id is taken out of its group first, then its departments, domain codes and
		// config rows go, and the company row is deleted last.
		CompanyGroup group = companyGroupRepository.findByCompanyId(companyId);
		if (group != null) {
			group.getCompanyIds().remove(companyId);
			companyGroupRepository.save(group);
		}
		// Both live and deleted departments are removed.
		departmentRepository.delete(departmentRepository.findByCompanyIdAndDeletedFalseOrderBySortOrderAscNameAsc(companyId));
		departmentRepository.delete(departmentRepository.findByCompanyIdAndDeletedTrue(companyId));
		domainCodeRepository.delete(domainCodeRepository.findByCompanyId(companyId));
		companyConfigRepository.delete(companyConfigRepository.findByCompanyId(companyId));
		companyRepository.delete(company);
	}

	/** A site as the admin edits it; NotFoundException when there is none. */
	public CompanyBaseModel getCompanyBase(Long companyId) {
		Company company = companyId == null ? null : companyRepository.findOne(companyId);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return toBaseModel(company);
	}

	/** The site with its active users: the licence holder's view of it. */
	public CompanyModel getCompany(Long companyId) {
		return companyWebService.getCompany(companyId);
	}

	/** Where the site's mail is served (its domain; the mail server from the system settings). */
	public MailDomainServiceModel getMailService(Long companyId) {
		Company company = companyRepository.findOne(companyId);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		// Host and ports come from the system mail settings and are the same for every site; only
		// the domain is the site's own.
		MailConfigModel mail = configWebService.getMailconfig();
		MailDomainServiceModel model = new MailDomainServiceModel();
		model.setCompanyId(companyId);
		model.setDomainName(company.getDomainName());
		model.setMailHost(mail.getMailHost());
		model.setSmtpPort(mail.getSmtpPort());
		model.setImapPort(mail.getImapPort());
		return model;
	}

	/** Reads the site's account quota from the linked server and keeps it (SITE "account_quota"). */
	@Transactional
	public void setCompanyAccountQuota(Long companyId) {
		Company company = companyRepository.findOne(companyId);
		Map<?, ?> answer;
		try {
			// The site's uuid fills the {uuid} path variable; any RestClientException, error
			// statuses included, becomes an internal server error.
			answer = restTemplate.getForObject(linkedServerUrl() + "/api/companies/{uuid}/quota", Map.class, company.getUuid());
		} catch (RestClientException e) {
			throw new InternalServerErrorException("the linked server did not answer", e);
		}
		Object quota = answer == null ? null : answer.get("accountQuota");
		if (!(quota instanceof Number)) {
			throw new InternalServerErrorException("the linked server gave no account quota");
		}
		// The quota must be a JSON number and is stored as a whole number, so 12.7 would be kept
		// as 12.
		saveSiteConfig(companyId, ACCOUNT_QUOTA, String.valueOf(((Number) quota).longValue()));
	}

	/** Bytes of attachments made by the site's users, by app. */
	public Map<String, Long> measureCompanyAppsAttachUsage(Long companyId) {
		Map<String, Long> usage = new LinkedHashMap<>();
		// Each row holds an owner type and a byte sum; a null sum counts as 0, and the map keeps
		// the repository's row order.
		for (Object[] row : attachUsageRepository.sumSizeByOwnerType(companyId)) {
			usage.put(String.valueOf(row[0]), row[1] == null ? 0L : ((Number) row[1]).longValue());
		}
		return usage;
	}

	/** Sends the site's attachment usage, as it stands now, to the linked server. */
	public void saveAttachUsageByCompanyId(Long companyId) {
		Company company = companyRepository.findOne(companyId);
		try {
			// The usage map is measured at call time and sent as the POST body.
			restTemplate.postForLocation(linkedServerUrl() + "/api/companies/{uuid}/usage", measureCompanyAppsAttachUsage(companyId),
					company.getUuid());
		} catch (RestClientException e) {
			throw new InternalServerErrorException("the linked server did not answer", e);
		}
	}

	private String linkedServerUrl() {
		String url = configProvider.getServiceConfig(LINKED_SERVER_URL);
		return StringUtil.isEmpty(url) ? DEFAULT_LINKED_SERVER_URL : url;
	}

	private void checkSystemAdmin(Long userId) {
		if (!userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}

	private CompanySimpleListModel toListModel(Company company) {
		CompanySimpleListModel model = new CompanySimpleListModel();
		model.setId(company.getId());
		model.setName(company.getName());
		model.setDomainName(company.getDomainName());
		model.setSiteUrl(company.getSiteUrl());
		model.setLocale(company.getLocale());
		// The user count covers UserService.ACTIVE_STATUSES and costs one count query per site
		// listed.
		model.setUserCount(userRepository.countByCompanyIdAndStatusIn(company.getId(), UserService.ACTIVE_STATUSES));
		model.setGroupName(companyGroupWebService.getGroupName(company.getId()));
		model.setCreatedAt(company.getCreatedAt());
		return model;
	}

	private CompanyBaseModel toBaseModel(Company company) {
		CompanyBaseModel model = new CompanyBaseModel();
		model.setId(company.getId());
		model.setName(company.getName());
		model.setUuid(company.getUuid());
		model.setDomainName(company.getDomainName());
		model.setSiteUrl(company.getSiteUrl());
		model.setLocale(company.getLocale());
		// Mail and storage quotas are read back through ConfigManager, not taken from the model
		// that was just saved.
		BaseCompanyConfigModel quotas = configManager.getBaseCompanyConfig(company.getId());
		model.setMailQuota(quotas.getMailQuota());
		model.setStorageQuota(quotas.getStorageQuota());
		model.setUserCount(userRepository.countByCompanyIdAndStatusIn(company.getId(), UserService.ACTIVE_STATUSES));
		model.setCreatedAt(company.getCreatedAt());
		return model;
	}
}
