package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.Noti;

/**
 * Notifications as the system admin clears them, a company at a time.
 */
public interface NotiCompanyRepository extends JpaRepository<Noti, Long> {

	@Modifying
	@Query("delete from Noti n where n.companyId = :companyId")
	int deleteByCompany(@Param("companyId") Long companyId);
}
