/*
 * Spring Data repository for gadget specs, looked up by code or by the available flag.
 */
package com.evladex.go.dashboard.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.dashboard.domain.GadgetSpec;

public interface GadgetSpecRepository extends JpaRepository<GadgetSpec, Long> {

	GadgetSpec findByCode(String code);

	List<GadgetSpec> findByAvailableTrueOrderByIdAsc();
}
