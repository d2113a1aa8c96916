/*
 * Reads user-to-domain-code links from either side: one user's, those of many users, or those of
 * many domain codes.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserDomainCode;

public interface UserDomainCodeRepository extends JpaRepository<UserDomainCode, Long> {

	List<UserDomainCode> findByUserId(Long userId);

	List<UserDomainCode> findByUserIdIn(Collection<Long> userIds);

	List<UserDomainCode> findByDomainCodeIdIn(Collection<Long> domainCodeIds);
}
