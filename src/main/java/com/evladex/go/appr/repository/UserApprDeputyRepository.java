/*
 * Reads deputy assignments both ways: those where a user acts as deputy, and a paged list of those
 * a user has set.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.UserApprDeputy;

public interface UserApprDeputyRepository extends JpaRepository<UserApprDeputy, Long> {

	List<UserApprDeputy> findByDeputyUserId(Long deputyUserId);

	Page<UserApprDeputy> findByUserId(Long userId, Pageable pageable);
}
