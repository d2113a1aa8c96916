/*
 * Read-only lookup of the lab feedback config to show users, giving an Optional so callers handle
 * the case of none in use.
 */
package com.evladex.go.core.service;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.evladex.go.core.domain.LabFeedbackConfig;
import com.evladex.go.core.repository.LabFeedbackConfigRepository;

/**
 * Lab feedback requests.
 */
@Service
@Transactional(readOnly = true)
public class LabFeedbackConfigService {

	@Autowired
	private LabFeedbackConfigRepository labFeedbackConfigRepository;

	/**
	 * The newest config in use, if any.
	 */
	public Optional<LabFeedbackConfig> getToShowConfig() {
		// When several configs are flagged used, the highest id wins; a null from the repository
		// becomes an empty Optional.
		return Optional.ofNullable(labFeedbackConfigRepository.findFirstByUsedTrueOrderByIdDesc());
	}
}
