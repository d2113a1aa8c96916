package com.evladex.go.core.service;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.InvalidParameterException;
import com.evladex.go.common.exception.v2.InvalidArgumentException;
import com.evladex.go.common.exception.v2.NotFoundException;
import com.evladex.go.core.domain.Company;
import com.evladex.go.core.domain.ProfileItemConfig;
import com.evladex.go.core.domain.model.CompanyModel;
import com.evladex.go.core.domain.model.CompanySimpleModel;
import com.evladex.go.core.domain.model.ProfileConfigModel;
import com.evladex.go.core.exception.NotFoundCompanyException;
import com.evladex.go.core.repository.ProfileItemConfigRepository;
import com.evladex.go.core.repository.UserRepository;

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
}
