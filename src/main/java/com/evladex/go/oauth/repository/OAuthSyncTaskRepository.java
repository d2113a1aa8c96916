/*
 * Pending company syncs: existsByCompanyId tests for a row, and deleteByCompanyId removes every
 * row of the company.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.OAuthSyncTask;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OAuthSyncTaskRepository extends JpaRepository<OAuthSyncTask, Long> {

	boolean existsByCompanyId(Long companyId);

	void deleteByCompanyId(Long companyId);
}
