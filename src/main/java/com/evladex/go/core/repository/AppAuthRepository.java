/*
 * Looks up app authentications by company, by user, or by user and auth type.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AppAuth;
import com.evladex.go.core.service.auth.type.AppAuthType;

public interface AppAuthRepository extends JpaRepository<AppAuth, Long> {

	List<AppAuth> findByCompanyIdOrderByIdAsc(Long companyId);

	List<AppAuth> findByUserId(Long userId);

	/**
	 * A single result. Spring Data throws if several records match the user and type.
	 */
	AppAuth findByUserIdAndAppAuthType(Long userId, AppAuthType appAuthType);
}
