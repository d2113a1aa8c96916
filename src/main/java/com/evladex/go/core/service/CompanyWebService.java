package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.component.AttachFileHelper;
import com.evladex.go.core.domain.AttachFile;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.ProfileItemConfig;
import com.evladex.go.core.domain.model.CompanyBaseModel;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.ProfileConfigModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.AttachUsageRepository;
import com.evladex.go.core.repository.ProfileItemConfigRepository;
import com.evladex.go.core.repository.UserRepository;
import com.google.gson.Gson;

/**
 * A company (site) as its users read it, and its profile settings.
 */
@Service
@Transactional(readOnly = true)
public class CompanyWebService {

	/** The profile items users may have, in the order pages show them. */
	public static final List<String> PROFILE_ITEMS = Arrays.asList("thumbnail", "mobileNo", "directTel", "birthday", "job", "location", "selfInfo");

	@Autowired
	private CompanyService companyService;

	@Autowired
	private UserRepository userRepository;

	@Autowired
	private ProfileItemConfigRepository profileItemConfigRepository;

	@Autowired
	private CompanyApiProcessor companyApiProcessor;

	@Autowired
	private AttachUsageRepository attachUsageRepository;

	@Autowired
	private AttachFileHelper attachFileHelper;

	/**
	 * @throws InvalidParameterException when no id is given
	 * @throws NotFoundCompanyException when there is no such company
	 */
	public Company getCompanyEntity(Long companyId) {
		if (companyId == null) {
			throw new InvalidParameterException(ExceptionMessageKey.BAD_REQUEST);
		}
		Company company = companyService.getCompanyById(companyId);
		if (company == null) {
			throw new NotFoundCompanyException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		return company;
	}

	public CompanyModel getCompany(Long companyId) {
		Company company = getCompanyEntity(companyId);
		CompanyModel model = new CompanyModel();
		model.setId(company.getId());
		model.setName(company.getName());
		model.setUuid(company.getUuid());
		model.setDomainName(company.getDomainName());
		model.setSiteUrl(company.getSiteUrl());
		model.setLocale(company.getLocale());
		model.setCreatedAt(company.getCreatedAt());
		model.setUserCount(userRepository.countByCompanyIdAndStatusIn(companyId, UserService.ACTIVE_STATUSES));
		return model;
	}

	public CompanySimpleModel getCompanyForMobile(Long companyId) {
		return toSimple(getCompanyEntity(companyId));
	}

	/** All companies, by id. */
	public List<CompanySimpleModel> getSimpleCompanies() {
		return companyService.getAllCompanies().stream().map(this::toSimple).collect(Collectors.toList());
	}

	private CompanySimpleModel toSimple(Company company) {
		return new CompanySimpleModel(company.getId(), company.getName(), company.getDomainName(), company.getSiteUrl());
	}

	/**
	 * The company's profile items: shown and changeable by users unless the company says otherwise.
	 *
	 * @throws NotFoundException when there is no such company
	 */
	public ProfileConfigModel getProfileConfig(Long companyId) {
		if (companyId == null || companyService.getCompanyById(companyId) == null) {
			throw new NotFoundException("company not found: " + companyId);
		}
		Map<String, ProfileItemConfig> configs = profileItemConfigRepository.findByCompanyId(companyId).stream()
				.collect(Collectors.toMap(ProfileItemConfig::getItemName, Function.identity(), (a, b) -> a));
		ProfileConfigModel model = new ProfileConfigModel();
		model.setCompanyId(companyId);
		for (String name : PROFILE_ITEMS) {
			ProfileItemConfig config = configs.get(name);
			model.getItems().add(new ProfileConfigModel.Item(name, config == null || config.isDisplayed(), config == null || config.isEditable()));
		}
		return model;
	}

	/**
	 * Saves which profile items the company shows and lets its users change; each item must be
	 * one of PROFILE_ITEMS (else InvalidArgumentException).
	 *
	 * @throws NotFoundException when there is no such company
	 */
	@Transactional
	public void updateProfileConfigs(Long companyId, ProfileConfigModel model) {
		if (companyId == null || companyService.getCompanyById(companyId) == null) {
			throw new NotFoundException("company not found: " + companyId);
		}
		Map<String, ProfileItemConfig> configs = profileItemConfigRepository.findByCompanyId(companyId).stream()
				.collect(Collectors.toMap(ProfileItemConfig::getItemName, Function.identity(), (a, b) -> a));
		for (ProfileConfigModel.Item item : model.getItems()) {
			if (item == null || !PROFILE_ITEMS.contains(item.getName())) {
				throw new InvalidArgumentException("unknown profile item: " + (item == null ? null : item.getName()));
			}
		}
		for (ProfileConfigModel.Item item : model.getItems()) {
			ProfileItemConfig config = configs.get(item.getName());
			if (config == null) {
				config = new ProfileItemConfig();
				config.setCompanyId(companyId);
				config.setItemName(item.getName());
			}
			config.setDisplayed(item.isDisplayed());
			config.setEditable(item.isEditable());
			profileItemConfigRepository.save(config);
		}
	}

	/** The companies whose site address is the given one, ignoring case. */
	public List<CompanySimpleModel> searchCompaniesBySiteUrl(String siteUrl) {
		return companyService.getCompaniesBySiteUrl(siteUrl.trim().toLowerCase()).stream().map(this::toSimple).collect(Collectors.toList());
	}

	/**
	 * Changes a site as a partner system asks (no session, so no actor): its name, addresses, locale
	 * and quotas (those given) and its channel service (SITE "channel_service", on or off).
	 *
	 * @throws BadRequestException when another site has the site address
	 */
	@Transactional
	public void updateCompany(Long companyId, CompanyBaseModel model) {
		companyApiProcessor.update(getCompanyEntity(companyId), model);
		if (model.getConfig() != null && model.getConfig().getChannelService() != null) {
			companyApiProcessor.saveSiteConfig(companyId, "channel_service", model.getConfig().getChannelService() ? "on" : "off");
		}
	}

	/**
	 * Bytes that the files of the company users' attachments take on this server, by app (owner
	 * type), as JSON; NotFoundException when there is no such company.
	 */
	public String measureCompanyAppsAttachUsageFromServer(Long companyId) {
		if (companyId == null || companyService.getCompanyById(companyId) == null) {
			throw new com.evladex.go.common.exception.NotFoundException(ExceptionMessageKey.NOT_FOUND_COMPANY);
		}
		Map<String, Long> usage = new TreeMap<>();
		for (AttachFile attach : attachUsageRepository.findByCreatorCompanyId(companyId)) {
			usage.merge(attach.getOwnerType(), attachFileHelper.getFile(attach).length(), Long::sum);
		}
		return new Gson().toJson(usage);
	}
}
