/*
 * Links departments to manager users both ways: the managers of a department, the departments of a
 * user, and removal of one pairing.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprDeptManager;

public interface ApprDeptManagerRepository extends JpaRepository<ApprDeptManager, Long> {

	List<ApprDeptManager> findByDeptId(Long deptId);

	List<ApprDeptManager> findByUserId(Long userId);

	void deleteByDeptIdAndUserId(Long deptId, Long userId);
}
