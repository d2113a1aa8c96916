/*
 * Stores approval lines by owner, paged for listing, with a lookup by exact title within one
 * owner.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprLine;

public interface ApprLineRepository extends JpaRepository<ApprLine, Long> {

	Page<ApprLine> findByOwnerId(Long ownerId, Pageable pageable);

	ApprLine findByOwnerIdAndTitle(Long ownerId, String title);
}
