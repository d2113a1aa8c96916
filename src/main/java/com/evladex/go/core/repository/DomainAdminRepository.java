/*
 * Finds the domain admin record of a user, or null if there is none.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.DomainAdmin;

public interface DomainAdminRepository extends JpaRepository<DomainAdmin, Long> {

	DomainAdmin findByUserId(Long userId);
}
