package com.evladex.go.appr.repository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.appr.domain.ApprConfig;

public interface ApprConfigRepository extends JpaRepository<ApprConfig, Long> {

	/** The company's settings, locked until the transaction ends (the document numbers come from them). */
	@Lock(LockModeType.PESSIMISTIC_WRITE)
	@Query("select c from ApprConfig c where c.companyId = ?1")
	ApprConfig findByCompanyId(Long companyId);
}
