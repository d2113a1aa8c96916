package com.evladex.go.ehr.hrcard.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

import com.evladex.go.ehr.hrcard.domain.HRCardData;

/**
 * A section's rows by user, as the HR card reads and writes them.
 */
@NoRepositoryBean
public interface HRCardDataRepository<T extends HRCardData> extends JpaRepository<T, Long> {

	List<T> findByUserIdOrderById(Long userId);
}
