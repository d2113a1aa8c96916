/*
 * Gives plain CRUD storage for per-user approval settings, with no custom queries.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.UserApprConfig;

public interface UserApprConfigRepository extends JpaRepository<UserApprConfig, Long> {
}
