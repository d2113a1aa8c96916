package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.User;

public interface UserRepository extends JpaRepository<User, Long> {

	User findByLoginIdAndCompanyId(String loginId, Long companyId);

	List<User> findByLoginId(String loginId);

	User findFirstByEmail(String email);

	List<User> findByRolesContainingOrderByIdAsc(String role);
}
