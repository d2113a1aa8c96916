/*
 * Pages a company's deleted users, either all of them or those matching a pattern on one chosen
 * field or on every field. search lowercases the fields but not the pattern, so the caller passes
 * a lowercase pattern with its own wildcards, such as "%dev%". A searchType outside the listed
 * values matches nothing.
 */
package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.DeletedUser;

public interface DeletedUserRepository extends JpaRepository<DeletedUser, Long> {

	/**
	 * The company's deleted users whose field (searchType "name", "loginId", "email" or
	 * "employeeNumber"; any of them when "all") holds the pattern.
	 */
	@Query("select d from DeletedUser d where d.companyId = :companyId and ("
			+ " (:searchType in ('name', 'all') and lower(d.name) like :pattern)"
			+ " or (:searchType in ('loginId', 'all') and lower(d.loginId) like :pattern)"
			+ " or (:searchType in ('email', 'all') and lower(d.email) like :pattern)"
			+ " or (:searchType in ('employeeNumber', 'all') and lower(d.employeeNumber) like :pattern))")
	Page<DeletedUser> search(@Param("companyId") Long companyId, @Param("searchType") String searchType,
			@Param("pattern") String pattern, Pageable pageable);

	/**
	 * No filter: every deleted user of the company, in whatever order the Pageable sets.
	 */
	Page<DeletedUser> findByCompanyId(Long companyId, Pageable pageable);
}
