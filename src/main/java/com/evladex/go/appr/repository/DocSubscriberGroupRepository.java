/*
 * Stores subscriber groups per owner, paged for listing, with a lookup by exact title within one
 * owner.
 */
package com.evladex.go.appr.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.DocSubscriberGroup;

public interface DocSubscriberGroupRepository extends JpaRepository<DocSubscriberGroup, Long> {

	Page<DocSubscriberGroup> findByOwnerId(Long ownerId, Pageable pageable);

	DocSubscriberGroup findByOwnerIdAndTitle(Long ownerId, String title);
}
