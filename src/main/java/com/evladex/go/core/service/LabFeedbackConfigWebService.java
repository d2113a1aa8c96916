package com.evladex.go.core.service;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;
import com.evladex.go.common.exception.NotFoundException;
import com.evladex.go.common.util.StringUtil;
import com.evladex.go.core.domain.LabFeedbackConfig;
import com.evladex.go.core.domain.LabUserFeedback;
import com.evladex.go.core.domain.model.LabFeedbackConfigModel;
import com.evladex.go.core.domain.model.LabUserFeedbackModel;
import com.evladex.go.core.domain.model.PageModel;
import com.evladex.go.core.domain.model.SessionUser;
import com.evladex.go.core.repository.LabFeedbackConfigRepository;
import com.evladex.go.core.repository.LabUserFeedbackRepository;

/**
 * The lab feature users are asked about, and their likes; the admin keeps the features and picks
 * the one in use.
 */
@Service
@Transactional(readOnly = true)
public class LabFeedbackConfigWebService {

	@Autowired
	private LabFeedbackConfigService labFeedbackConfigService;

	@Autowired
	private LabFeedbackConfigRepository labFeedbackConfigRepository;

	@Autowired
	private LabUserFeedbackRepository labUserFeedbackRepository;

	/** The newest lab feature in use, or null. */
	public LabFeedbackConfigModel getToShowConfig() {
		return labFeedbackConfigService.getToShowConfig().map(config -> {
			LabFeedbackConfigModel model = new LabFeedbackConfigModel();
			model.setId(config.getId());
			model.setTitle(config.getTitle());
			model.setContent(config.getContent());
			return model;
		}).orElse(null);
	}

	/**
	 * Records the user's like of a lab feature in use; a second answer replaces the first.
	 *
	 * @throws NotFoundException when there is no such feature in use
	 */
	@Transactional
	public void saveLikes(SessionUser user, LabUserFeedbackModel model) {
		LabFeedbackConfig config = model.getConfigId() == null ? null : labFeedbackConfigRepository.findOne(model.getConfigId());
		if (config == null || !config.isUsed()) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		LabUserFeedback feedback = labUserFeedbackRepository.findByConfigIdAndUserId(config.getId(), user.getId());
		if (feedback == null) {
			feedback = new LabUserFeedback();
			feedback.setConfigId(config.getId());
			feedback.setUserId(user.getId());
		}
		feedback.setLiked(model.isLike());
		labUserFeedbackRepository.save(feedback);
	}

	// ---- the lab features the admin keeps ----

	/** One page of the lab features. */
	public PageModel<LabFeedbackConfigModel> getConfigs(Pageable pageable) {
		return OrgReader.toPageModel(labFeedbackConfigRepository.findAll(pageable),
				configs -> configs.stream().map(this::toModel).collect(Collectors.toList()));
	}

	public LabFeedbackConfigModel get(Long id) {
		return toModel(getConfig(id));
	}

	/** Adds a lab feature, not in use yet. */
	@Transactional
	public LabFeedbackConfigModel add(LabFeedbackConfigModel model) throws IOException {
		LabFeedbackConfig config = new LabFeedbackConfig();
		apply(config, model);
		return toModel(labFeedbackConfigRepository.save(config));
	}

	@Transactional
	public LabFeedbackConfigModel update(Long id, LabFeedbackConfigModel model) throws IOException {
		LabFeedbackConfig config = getConfig(id);
		apply(config, model);
		return toModel(labFeedbackConfigRepository.save(config));
	}

	private void apply(LabFeedbackConfig config, LabFeedbackConfigModel model) {
		if (model == null || StringUtil.isEmpty(model.getTitle()) || model.getTitle().trim().isEmpty()) {
			throw new BadRequestException("a lab feature needs a title");
		}
		config.setTitle(model.getTitle().trim());
		config.setContent(model.getContent());
	}

	/** Deletes the lab features with the feedback given on them. */
	@Transactional
	public void deleteIn(List<Long> ids) {
		List<LabFeedbackConfig> configs = ids.stream().map(this::getConfig).collect(Collectors.toList());
		for (LabFeedbackConfig config : configs) {
			labUserFeedbackRepository.delete(labUserFeedbackRepository.findByConfigId(config.getId()));
		}
		labFeedbackConfigRepository.delete(configs);
	}

	/** Makes the lab feature the one shown to users; the others stop. */
	@Transactional
	public void changeConfigToUse(Long id) {
		LabFeedbackConfig chosen = getConfig(id);
		for (LabFeedbackConfig config : labFeedbackConfigRepository.findAll()) {
			config.setUsed(config.getId().equals(chosen.getId()));
		}
	}

	private LabFeedbackConfig getConfig(Long id) {
		LabFeedbackConfig config = id == null ? null : labFeedbackConfigRepository.findOne(id);
		if (config == null) {
			throw new NotFoundException(ExceptionMessageKey.NOT_FOUND);
		}
		return config;
	}

	private LabFeedbackConfigModel toModel(LabFeedbackConfig config) {
		LabFeedbackConfigModel model = new LabFeedbackConfigModel();
		model.setId(config.getId());
		model.setTitle(config.getTitle());
		model.setContent(config.getContent());
		model.setUsed(config.isUsed());
		model.setCreatedAt(config.getCreatedAt());
		return model;
	}
}
