/*
 * Reads every profile item configuration of a company, in no defined order.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.ProfileItemConfig;

public interface ProfileItemConfigRepository extends JpaRepository<ProfileItemConfig, Long> {

	List<ProfileItemConfig> findByCompanyId(Long companyId);
}
