/*
 * Holds official items per company and kind, with paged listing and a lookup by exact name that
 * returns a list, so repeated names within a kind come back together instead of failing.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprOfficialItem;

public interface ApprOfficialItemRepository extends JpaRepository<ApprOfficialItem, Long> {

	Page<ApprOfficialItem> findByCompanyIdAndKind(Long companyId, ApprOfficialItem.Kind kind, Pageable pageable);

	List<ApprOfficialItem> findByCompanyIdAndKindAndName(Long companyId, ApprOfficialItem.Kind kind, String name);
}
