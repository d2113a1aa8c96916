/*
 * Reads users' lab feedback by configuration, either a single user's entry or every entry stored
 * for that configuration.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.LabUserFeedback;

public interface LabUserFeedbackRepository extends JpaRepository<LabUserFeedback, Long> {

	LabUserFeedback findByConfigIdAndUserId(Long configId, Long userId);

	java.util.List<LabUserFeedback> findByConfigId(Long configId);
}
