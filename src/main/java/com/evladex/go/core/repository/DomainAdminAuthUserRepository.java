/*
 * Links users to admin auth groups: the members of a group, the groups of a user, or one group and
 * user pair.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.DomainAdminAuthUser;

public interface DomainAdminAuthUserRepository extends JpaRepository<DomainAdminAuthUser, Long> {

	List<DomainAdminAuthUser> findByAuthGroupIdOrderByIdAsc(Long authGroupId);

	List<DomainAdminAuthUser> findByUserId(Long userId);

	/**
	 * Null when the user is not in the group.
	 */
	DomainAdminAuthUser findByAuthGroupIdAndUserId(Long authGroupId, Long userId);
}
