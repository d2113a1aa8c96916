package com.evladex.go.doms.repository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import com.evladex.go.core.domain.User;

/**
 * The last sign-in of each company's users.
 */
public interface CompanyLastLoginRepository extends Repository<User, Long> {

	/** Rows of company id and the latest sign-in time of its users. */
	@Query("select u.companyId, max(u.lastLoginedAt) from User u group by u.companyId")
	List<Object[]> findLastLoginTimes();
}
