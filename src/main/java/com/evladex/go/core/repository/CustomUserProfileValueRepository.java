/*
 * Reads all the custom profile values stored for one user.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.CustomUserProfileValue;

public interface CustomUserProfileValueRepository extends JpaRepository<CustomUserProfileValue, Long> {

	List<CustomUserProfileValue> findByUserId(Long userId);
}
