/*
 * Stores system configuration entries keyed by a String id, with only the inherited CRUD methods.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.SystemConfig;

public interface SystemConfigRepository extends JpaRepository<SystemConfig, String> {
}
