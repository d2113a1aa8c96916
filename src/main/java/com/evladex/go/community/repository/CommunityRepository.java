/*
 * Spring Data repository of communities, searched by company, by id set and by state, with name
 * filters that match any substring and ignore case.
 */
package com.evladex.go.community.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.community.domain.Community;
import com.evladex.go.community.domain.Community.CommunityStatus;

public interface CommunityRepository extends JpaRepository<Community, Long> {

	Page<Community> findByCompanyIdAndStatusAndNameContainingIgnoreCase(Long companyId, CommunityStatus status, String name, Pageable pageable);

	/**
	 * getCommunityByUserAndName adds -1 to the ids, so this never gets an empty collection from
	 * it.
	 */
	Page<Community> findByIdInAndStatusNotAndNameContainingIgnoreCase(Collection<Long> ids, CommunityStatus status, String name, Pageable pageable);

	List<Community> findByCompanyIdAndStatusNot(Long companyId, CommunityStatus status);
}
