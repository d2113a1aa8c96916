/*
 * Declares no queries of its own; history rows are saved through the inherited JpaRepository
 * methods.
 */
package com.evladex.go.oauth.repository;

import com.evladex.go.oauth.domain.OAuthSyncHistory;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OAuthSyncHistoryRepository extends JpaRepository<OAuthSyncHistory, Long> {
}
