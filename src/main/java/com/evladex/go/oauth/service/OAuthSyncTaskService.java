package com.evladex.go.oauth.service;

import com.evladex.go.oauth.domain.OAuthSyncTask;
import com.evladex.go.oauth.repository.OAuthSyncTaskRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The companies whose OAuth clients changed since their last sync (sync targets).
 */
@Service
@RequiredArgsConstructor
public class OAuthSyncTaskService {

	private final OAuthSyncTaskRepository oAuthSyncTaskRepository;

	/** Marks the company as needing a sync, once. */
	@Transactional
	public void addByCompanyId(Long companyId) {
		if (!oAuthSyncTaskRepository.existsByCompanyId(companyId)) {
			oAuthSyncTaskRepository.save(new OAuthSyncTask(companyId));
		}
	}

	@Transactional(readOnly = true)
	public boolean existsByCompanyId(Long companyId) {
		return oAuthSyncTaskRepository.existsByCompanyId(companyId);
	}

	@Transactional
	public void deleteByCompanyId(Long companyId) {
		oAuthSyncTaskRepository.deleteByCompanyId(companyId);
	}
}
