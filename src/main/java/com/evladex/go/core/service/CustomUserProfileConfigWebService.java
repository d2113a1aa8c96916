/*
 * Reads and maintains the profile fields a company defines, and joins them to one user's stored
 * values for display. Each admin-side method first resolves the calling user through getUser and
 * checkCompany, then reads or writes configs and maps them with toModel or toModels. The display
 * method is the only one that sets a per-user value on the models, and the only one that runs no
 * company check. The class runs in read-only transactions, and the save method opts into a
 * writable one.
 */
package com.evladex.go.core.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.exception.UnauthorizedException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.constants.Constants;
import com.evladex.go.core.domain.User;
import com.evladex.go.core.domain.CustomUserProfileConfig;
import com.evladex.go.core.domain.CustomUserProfileValue;
import com.evladex.go.core.domain.model.CustomUserProfileConfigModel;
import com.evladex.go.core.repository.CustomUserProfileConfigRepository;
import com.evladex.go.core.repository.CustomUserProfileValueRepository;

/**
 * The profile fields a site defines itself (its admin keeps them), with a user's values.
 */
@Service
@Transactional(readOnly = true)
public class CustomUserProfileConfigWebService {

	@Autowired
	private CustomUserProfileConfigRepository customUserProfileConfigRepository;

	@Autowired
	private CustomUserProfileValueRepository customUserProfileValueRepository;

	@Autowired
	private UserService userService;

	/** The company's fields shown on profiles, in order, each with the user's value (null if none). */
	public List<CustomUserProfileConfigModel> getDisplayCustomProfileConfigs(Long companyId, Long userId) {
		// Builds a config-id-to-value map from the user's stored values. Null values are filtered
		// out first because Collectors.toMap throws on a null value. If two values share a config
		// id, the merge function keeps the first one, so values "A" then "B" for config 7 give
		// "A".
		Map<Long, String> values = customUserProfileValueRepository.findByUserId(userId).stream()
				.filter(value -> value.getFieldValue() != null)
				.collect(Collectors.toMap(CustomUserProfileValue::getConfigId, CustomUserProfileValue::getFieldValue, (a, b) -> a));
		List<CustomUserProfileConfigModel> models = new ArrayList<>();
		// The repository's order (sort order, then id) is kept as is. Only displayed fields are
		// returned, so values for hidden fields are dropped.
		for (CustomUserProfileConfig config : customUserProfileConfigRepository.findByCompanyIdAndDisplayedTrueOrderBySortOrderAscIdAsc(companyId)) {
			CustomUserProfileConfigModel model = new CustomUserProfileConfigModel();
			model.setId(config.getId());
			model.setName(config.getName());
			model.setSortOrder(config.getSortOrder());
			// A field the user never filled in gets a null value, because the map lookup returns
			// null for a missing key.
			model.setValue(values.get(config.getId()));
			models.add(model);
		}
		return models;
	}

	// ---- the fields the admin defines ----

	/** All the company's fields, in order; the user must be of the company or the system admin. */
	public List<CustomUserProfileConfigModel> getCustomUserProfileConfigs(Long companyId, Long userId) {
		// The access check runs before any read, so a caller from another company gets
		// UnauthorizedException and an unknown user gets NotFoundException.
		checkCompany(companyId, userId);
		return toModels(customUserProfileConfigRepository.findByCompanyIdOrderBySortOrderAscIdAsc(companyId));
	}

	/** Creates a field in the user's company (no id) or changes one of it: its name, use and order. */
	@Transactional
	public CustomUserProfileConfigModel saveCustomUserProfileConfig(CustomUserProfileConfigModel model, Long userId) {
		// Rejects a null model, an empty name, or a name that is only blanks; for example "  "
		// fails the trim check.
		if (model == null || StringUtil.isEmpty(model.getName()) || model.getName().trim().isEmpty()) {
			throw new BadRequestException("a profile field needs a name");
		}
		CustomUserProfileConfig config;
		// A new field takes its company from the saving user, and any companyId on the model is
		// ignored.
		if (model.getId() == null) {
			config = new CustomUserProfileConfig();
			config.setCompanyId(getUser(userId).getCompanyId());
		} else {
			config = customUserProfileConfigRepository.findOne(model.getId());
			if (config == null) {
				throw new NotFoundException("profile field not found: " + model.getId());
			}
			// An existing field is checked against its stored company, and its company is never
			// changed here, so an update cannot move a field to another company.
			checkCompany(config.getCompanyId(), userId);
		}
		// The name is stored trimmed, so " Team " is saved as "Team".
		config.setName(model.getName().trim());
		config.setDisplayed(model.isDisplayed());
		config.setSortOrder(model.getSortOrder());
		// The model is built from the saved entity, so a newly created field comes back with its
		// generated id.
		return toModel(customUserProfileConfigRepository.save(config));
	}

	/** The company's fields in use, in their order. */
	public List<CustomUserProfileConfigModel> getUsedOrderCustomProfileConfigs(Long companyId, Long userId) {
		checkCompany(companyId, userId);
		// This differs from getUsedCustomProfileConfigs only in ordering: by sort order and then
		// id, instead of by id alone.
		return toModels(customUserProfileConfigRepository.findByCompanyIdAndDisplayedTrueOrderBySortOrderAscIdAsc(companyId));
	}

	/** The company's fields in use, as they were made. */
	public List<CustomUserProfileConfigModel> getUsedCustomProfileConfigs(Long companyId, Long userId) {
		checkCompany(companyId, userId);
		return toModels(customUserProfileConfigRepository.findByCompanyIdAndDisplayedTrueOrderByIdAsc(companyId));
	}

	private User getUser(Long userId) {
		User user = userService.get(userId);
		// A null from the user service is turned into NotFoundException, so callers never receive
		// a null user.
		if (user == null) {
			throw new NotFoundException("user not found: " + userId);
		}
		return user;
	}

	private void checkCompany(Long companyId, Long userId) {
		User user = getUser(userId);
		// Access passes if the user belongs to the given company or holds the system-admin role;
		// failing both throws UnauthorizedException.
		if (!user.getCompanyId().equals(companyId) && !userService.hasRole(user, Constants.ROLE_NAME_SYSTEM_ADMIN)) {
			throw new UnauthorizedException(ExceptionMessageKey.UNAUTHORIZED);
		}
	}

	private List<CustomUserProfileConfigModel> toModels(List<CustomUserProfileConfig> configs) {
		return configs.stream().map(this::toModel).collect(Collectors.toList());
	}

	/**
	 * Copies the definition fields only and leaves the value unset. The display path builds its
	 * own models instead, setting a value but no companyId or displayed flag.
	 */
	private CustomUserProfileConfigModel toModel(CustomUserProfileConfig config) {
		CustomUserProfileConfigModel model = new CustomUserProfileConfigModel();
		model.setId(config.getId());
		model.setCompanyId(config.getCompanyId());
		model.setName(config.getName());
		model.setDisplayed(config.isDisplayed());
		model.setSortOrder(config.getSortOrder());
		return model;
	}
}
