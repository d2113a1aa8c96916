/*
 * Gives plain CRUD storage for integration content entities, with no custom queries.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprIntegrationContent;

public interface ApprIntegrationContentRepository extends JpaRepository<ApprIntegrationContent, Long> {
}
