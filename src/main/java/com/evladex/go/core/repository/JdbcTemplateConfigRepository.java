/*
 * Finds a JDBC template config by its exact name, or null if there is none.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.JdbcTemplateConfig;

public interface JdbcTemplateConfigRepository extends JpaRepository<JdbcTemplateConfig, Long> {

	JdbcTemplateConfig findByName(String name);
}
