/*
 * Reads a company's attendance groups by sortOrder, then id, so groups with equal order keep a
 * fixed sequence.
 */
package com.evladex.go.ehr.attnd.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.attnd.domain.AttndGroup;

public interface AttndGroupRepository extends JpaRepository<AttndGroup, Long> {

	List<AttndGroup> findByCompanyIdOrderBySortOrderAscIdAsc(Long companyId);
}
