/*
 * Looks up lab feedback configurations; the newest used one is the used row with the highest id,
 * or null when none is used.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.LabFeedbackConfig;

public interface LabFeedbackConfigRepository extends JpaRepository<LabFeedbackConfig, Long> {

	LabFeedbackConfig findFirstByUsedTrueOrderByIdDesc();
}
