/*
 * Serves the requests DOMS sends: each public method begins by checking that the caller holds the
 * system-admin role, then reads or changes sites, their add-on channels and their user licence.
 * Sites are found by uuid through getCompanyByUuid, which turns an empty or unknown uuid into
 * NotFoundException. The user licence is one SITE CompanyConfig row, written only through
 * saveUserLicense, and channel use is reconciled by setChannels. The class-level read-only
 * transaction covers the readers, while each writer opens its own writable transaction, so an
 * exception it throws rolls back everything it already saved.
 */
package com.evladex.go.doms.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.component.DirectoryHelper;
import com.evladex.go.core.component.ServiceEnvironmentHolder;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.AddOnChannel;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.CompanyConfig;
import com.evladex.go.core.domain.model.AddOnChannelModel;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.CompanyConfigRepository;
import com.evladex.go.core.repository.CompanyRepository;
import com.evladex.go.core.repository.UserRepository;
import com.evladex.go.core.service.CompanyApiProcessor;
import com.evladex.go.core.service.ConfigProvider;
import com.evladex.go.core.service.UserService;
import com.evladex.go.core.session.SessionContext;
import com.evladex.go.doms.domain.model.CompanyCreatedInfo;
import com.evladex.go.doms.domain.model.CompanyCreatorModel;
import com.evladex.go.doms.domain.model.CompanyLastLoginTimeModel;
import com.evladex.go.doms.domain.model.HostFileSystemModel;
import com.evladex.go.doms.domain.model.SystemAndCompaniesModel;
import com.evladex.go.doms.domain.model.SystemInfoModel;
import com.evladex.go.doms.domain.model.UserLicenseUpdateModel;
import com.evladex.go.doms.domain.model.UserLicenseUpdateResponseModel;
import com.evladex.go.doms.repository.CompanyLastLoginRepository;
import com.evladex.go.doms.repository.DomsAddOnChannelRepository;

/**
 * What DOMS, the system that runs the sites, asks of the program: it creates sites, issues the
 * uuids it knows the system and the sites by, sets the add-on channels and the number of users
 * each site is licensed for (SITE setting "account_quota"), and reads the system, its data file
 * systems and its sites' last sign-ins. Only a system admin's session may ask.
 */
@Service
@Transactional(readOnly = true)
public class DomsWebService {

	/**
	 * Service-config key under which the system uuid from DOMS is stored, and from which
	 * getSystemInfo reads it back.
	 */
	static final String SYSTEM_UUID = "DO_SYSTEM_UUID";
	/**
	 * Config name of the licence row; the value is the count as a decimal string, for example
	 * "50".
	 */
	static final String ACCOUNT_QUOTA = "account_quota";

	@Autowired
	private CompanyRepository companyRepository;

	@Autowired
	private CompanyConfigRepository companyConfigRepository;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private DomsAddOnChannelRepository addOnChannelRepository;

	@Autowired
	private CompanyLastLoginRepository lastLoginRepository;

	@Autowired
	private CompanyApiProcessor companyApiProcessor;

	@Autowired
	private ConfigProvider configProvider;

	@Autowired
	private UserService userService;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private DirectoryHelper directoryHelper;

	/** Creates a site with its root department, the uuid DOMS gives (or a new one), its user licence and channels. */
	@Transactional
	public CompanyCreatedInfo createCompany(SessionUser sessionUser, CompanyCreatorModel model) {
		// This method and getDataFsList take the caller from the argument, while the other methods
		// read it from sessionContext.
		checkSystemAdmin(sessionUser == null ? null : sessionUser.getId());
		if (model == null) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// The uuid is trimmed before lookup, so " abc" clashes with a site holding "abc"; the
		// check runs before the site is created.
		if (StringUtil.isNotEmpty(model.getUuid()) && companyRepository.findByUuid(model.getUuid().trim()) != null) {
			throw new BadRequestException("site uuid in use: " + model.getUuid());
		}
		// Zero is allowed, and a null licence means no licence row is written at all.
		if (model.getUserLicense() != null && model.getUserLicense() < 0) {
			throw new BadRequestException("negative user licence");
		}
		// Only the name, addresses, locale and the two quotas go to the company API; the uuid,
		// licence and channels are applied afterwards, once the new site has an id.
		CompanyBaseModel base = new CompanyBaseModel();
		base.setName(model.getName());
		base.setDomainName(model.getDomainName());
		base.setSiteUrl(model.getSiteUrl());
		base.setLocale(model.getLocale());
		base.setMailQuota(model.getMailQuota());
		base.setStorageQuota(model.getStorageQuota());
		// The returned id is used to reload the Company entity, so the uuid can be set on it and
		// its stored name and addresses can be returned.
		CompanyBaseModel created = companyApiProcessor.createCompany(base, sessionUser.getId());
		Company company = companyRepository.findOne(created.getId());
		// Without a uuid from DOMS, the site keeps the uuid creation gave it, and the response
		// reports that one.
		if (StringUtil.isNotEmpty(model.getUuid())) {
			company.setUuid(model.getUuid().trim());
			company = companyRepository.save(company);
		}
		if (model.getUserLicense() != null) {
			saveUserLicense(company.getId(), model.getUserLicense());
		}
		// Runs even with no codes: a null or empty list marks every existing channel of the site
		// unused.
		setChannels(company.getId(), model.getLicenseCodes());
		return new CompanyCreatedInfo(company.getId(), company.getUuid(), company.getName(), company.getDomainName(), company.getSiteUrl());
	}

	/** Puts the licensed channels in use for the site and takes the others out of use. */
	@Transactional
	public void updateCompanyChannel(String uuid, List<String> licenseCodes) {
		checkSystemAdmin(sessionContext.getSessionUserId());
		setChannels(getCompanyByUuid(uuid).getId(), licenseCodes);
	}

	/**
	 * Reconciles a site's channels with the given codes: each listed code ends up used, every
	 * other stored channel unused, and unknown codes are added as new used channels. Codes are
	 * trimmed and deduplicated, and one blank code rejects the call before anything is saved.
	 */
	private void setChannels(Long companyId, List<String> licenseCodes) {
		Set<String> codes = new HashSet<>();
		for (String code : licenseCodes == null ? Collections.<String>emptyList() : licenseCodes) {
			if (StringUtil.isEmpty(code) || code.trim().isEmpty()) {
				throw new BadRequestException("empty channel code");
			}
			codes.add(code.trim());
		}
		for (AddOnChannel channel : addOnChannelRepository.findByCompanyIdOrderByIdAsc(companyId)) {
			// remove returns true only for a code still in the set and takes it out, so the codes
			// left afterwards have no stored channel. For example, codes {A, B} with stored A and
			// C leave A used, C unused and B to create. If two stored channels share a code, only
			// the first by id becomes used.
			channel.setUsed(codes.remove(channel.getCode()));
			addOnChannelRepository.save(channel);
		}
		for (String code : codes) {
			AddOnChannel channel = newChannel(companyId, code);
			channel.setUsed(true);
			addOnChannelRepository.save(channel);
		}
	}

	/**
	 * Sets company, code and a name equal to the code; used and the other flags keep the entity's
	 * defaults until the caller sets them.
	 */
	private static AddOnChannel newChannel(Long companyId, String code) {
		AddOnChannel channel = new AddOnChannel();
		channel.setCompanyId(companyId);
		channel.setCode(code);
		channel.setName(code);
		return channel;
	}

	/** Sets how the site uses each channel given (a channel not known yet is added). */
	@Transactional
	public void updateAddOnChannelsConfig(String uuid, List<AddOnChannelModel> models) {
		checkSystemAdmin(sessionContext.getSessionUserId());
		Company company = getCompanyByUuid(uuid);
		// An empty list is refused here, whereas setChannels treats it as turning every channel
		// off.
		if (models == null || models.isEmpty()) {
			throw new BadRequestException("no channels");
		}
		// Each entry is checked inside the loop, so a bad entry after good ones throws after
		// earlier saves, and the rollback undoes them.
		for (AddOnChannelModel model : models) {
			if (model == null || StringUtil.isEmpty(model.getCode()) || model.getCode().trim().isEmpty()) {
				throw new BadRequestException("empty channel code");
			}
			String code = model.getCode().trim();
			// Looks up by the trimmed code; if several channels share it, only the one returned is
			// changed.
			AddOnChannel channel = addOnChannelRepository.findFirstByCompanyIdAndCode(company.getId(), code);
			if (channel == null) {
				channel = newChannel(company.getId(), code);
			}
			// A null or empty field leaves the stored value unchanged, so DOMS can send only the
			// settings it wants changed.
			if (StringUtil.isNotEmpty(model.getName())) {
				channel.setName(model.getName().trim());
			}
			if (model.getUsed() != null) {
				channel.setUsed(model.getUsed());
			}
			if (model.getUseMiniGnb() != null) {
				channel.setUseMiniGnb(model.getUseMiniGnb());
			}
			if (model.getUseMobileApp() != null) {
				channel.setUseMobileApp(model.getUseMobileApp());
			}
			if (model.getOrgSync() != null) {
				channel.setOrgSync(model.getOrgSync());
			}
			addOnChannelRepository.save(channel);
		}
	}

	/** The file system of this host's data folder. */
	public List<HostFileSystemModel> getDataFsList(SessionUser sessionUser) {
		checkSystemAdmin(sessionUser == null ? null : sessionUser.getId());
		File folder = directoryHelper.getAttachDirectory();
		File existing = folder;
		// Walks up to the nearest existing ancestor, because File space queries return 0 for a
		// path that names no existing file; for a missing folder whose parent exists, the parent's
		// file system is measured.
		while (existing != null && !existing.exists()) {
			existing = existing.getParentFile();
		}
		HostFileSystemModel model = new HostFileSystemModel();
		model.setHostId(ServiceEnvironmentHolder.getHostId());
		// The reported path is the configured folder, even when space was measured on an ancestor.
		model.setPath(folder.getPath());
		// If no ancestor exists either, all three sizes stay 0.
		if (existing != null) {
			model.setTotalSpace(existing.getTotalSpace());
			model.setUsableSpace(existing.getUsableSpace());
			// Used is total minus free, not minus usable: with 100 total, 20 free and 15 usable,
			// it reports 80 used and 15 usable.
			model.setUsedSpace(existing.getTotalSpace() - existing.getFreeSpace());
		}
		List<HostFileSystemModel> list = new ArrayList<>();
		list.add(model);
		return list;
	}

	/** Each site with the last time one of its users signed in. */
	public List<CompanyLastLoginTimeModel> getLastAccessTimeInCompany() {
		checkSystemAdmin(sessionContext.getSessionUserId());
		// Maps company id to its users' latest sign-in; sites without users are absent from the
		// map and get null below, as do sites whose users never signed in.
		Map<Long, Date> times = new HashMap<>();
		for (Object[] row : lastLoginRepository.findLastLoginTimes()) {
			times.put((Long) row[0], (Date) row[1]);
		}
		List<CompanyLastLoginTimeModel> models = new ArrayList<>();
		// Iterates all companies rather than the query rows, so each site appears exactly once,
		// even with no users.
		for (Company company : companyRepository.findAll()) {
			models.add(new CompanyLastLoginTimeModel(company.getId(), company.getUuid(), times.get(company.getId())));
		}
		return models;
	}

	/** Keeps the number of users the site is licensed for and tells whether its active users exceed it. */
	@Transactional
	public UserLicenseUpdateResponseModel updateDoUserLicense(UserLicenseUpdateModel model) {
		checkSystemAdmin(sessionContext.getSessionUserId());
		// Negative or missing counts are refused before the site is looked up; zero is a valid
		// licence.
		if (model == null || model.getUserLicense() == null || model.getUserLicense() < 0) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		Company company = getCompanyByUuid(model.getCompanyUuid());
		saveUserLicense(company.getId(), model.getUserLicense());
		// Counts users in the active statuses after saving. With a licence of 10 and 12 active
		// users the response is flagged exceeded, but the licence is stored either way.
		long active = userRepository.countByCompanyIdAndStatusIn(company.getId(), UserService.ACTIVE_STATUSES);
		return new UserLicenseUpdateResponseModel(company.getUuid(), model.getUserLicense(), active);
	}

	/**
	 * Upserts the company's single SITE account_quota row: an existing row is overwritten,
	 * otherwise a new one is created with the value.
	 */
	private void saveUserLicense(Long companyId, long userLicense) {
		CompanyConfig config = companyConfigRepository.findByCompanyIdAndConfigTypeAndConfigName(companyId, CompanyConfig.ConfigType.SITE, ACCOUNT_QUOTA);
		if (config == null) {
			config = new CompanyConfig();
			config.setCompanyId(companyId);
			config.setConfigType(CompanyConfig.ConfigType.SITE);
			config.setConfigName(ACCOUNT_QUOTA);
		}
		config.setConfigValue(String.valueOf(userLicense));
		companyConfigRepository.save(config);
	}

	public SystemInfoModel getSystemInfo() {
		checkSystemAdmin(sessionContext.getSessionUserId());
		SystemInfoModel model = new SystemInfoModel();
		model.setSystemUuid(configProvider.getServiceConfig(SYSTEM_UUID));
		model.setVersion(configProvider.getVersion());
		model.setInstallLocale(configProvider.getInstallLocale());
		model.setCompanyCount(companyRepository.count());
		// Counts active users with one query per company and sums them, so the cost grows with the
		// number of sites.
		model.setActiveUserCount(companyRepository.findAll().stream()
				.mapToLong(company -> userRepository.countByCompanyIdAndStatusIn(company.getId(), UserService.ACTIVE_STATUSES)).sum());
		return model;
	}

	/** Gives the system and the named sites the uuids DOMS issued. */
	@Transactional
	public void issueSystemAndCompaniesUuid(SystemAndCompaniesModel model) {
		checkSystemAdmin(sessionContext.getSessionUserId());
		if (model == null || StringUtil.isEmpty(model.getSystemUuid())) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		// Every entry is validated and assigned in memory first; the companies are saved together,
		// and the system uuid is stored only after all entries pass.
		List<Company> changed = new ArrayList<>();
		Set<String> uuids = new HashSet<>();
		for (SystemAndCompaniesModel.CompanyUuid entry : model.getCompanies()) {
			// A null id or an unknown site rejects the whole request.
			Company company = entry.getId() == null ? null : companyRepository.findOne(entry.getId());
			if (company == null) {
				throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
			}
			// An empty uuid gets a fresh random UUID; a given one is trimmed.
			String uuid = StringUtil.isEmpty(entry.getUuid()) ? UUID.randomUUID().toString() : entry.getUuid().trim();
			Company other = companyRepository.findByUuid(uuid);
			// Rejects a uuid repeated within the request or held by a different site, while
			// re-sending a site's own uuid passes. Because lookups see the stored uuids, swapping
			// uuids between two sites fails at the first entry.
			if (!uuids.add(uuid) || (other != null && !other.getId().equals(company.getId()))) {
				throw new BadRequestException("site uuid in use: " + uuid);
			}
			company.setUuid(uuid);
			changed.add(company);
		}
		companyRepository.save(changed);
		// Stored trimmed; an empty companies list still updates the system uuid.
		configProvider.saveServiceConfig(SYSTEM_UUID, model.getSystemUuid().trim());
	}

	/** Changes the site's name and addresses (those given). */
	@Transactional
	public void updateCompanySimple(String uuid, CompanySimpleModel model) {
		// The id is read once, so the same user is both checked and passed on as the one making
		// the update.
		Long userId = sessionContext.getSessionUserId();
		checkSystemAdmin(userId);
		if (model == null) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATA);
		}
		CompanyBaseModel base = new CompanyBaseModel();
		base.setName(model.getName());
		base.setDomainName(model.getDomainName());
		base.setSiteUrl(model.getSiteUrl());
		// The site is looked up only after the model check, so a null model is refused even for an
		// unknown uuid.
		companyApiProcessor.updateCompany(getCompanyByUuid(uuid).getId(), base, userId);
	}

	private Company getCompanyByUuid(String uuid) {
		// Exact lookup: unlike creation and issuing, the uuid is not trimmed here, so " abc" does
		// not find "abc".
		Company company = StringUtil.isEmpty(uuid) ? null : companyRepository.findByUuid(uuid);
		if (company == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return company;
	}

	private void checkSystemAdmin(Long userId) {
		// Decides on the role alone, with no tie to any site, so a system admin may act on every
		// site.
		if (!userService.hasRole(userId, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}
}
