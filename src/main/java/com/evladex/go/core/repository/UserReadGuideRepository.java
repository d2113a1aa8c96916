/*
 * Tells whether a user has a read record for the guide with the given key.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserReadGuide;

public interface UserReadGuideRepository extends JpaRepository<UserReadGuide, Long> {

	boolean existsByUserIdAndGuideKey(Long userId, String guideKey);
}
