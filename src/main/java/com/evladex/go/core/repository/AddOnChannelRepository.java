/*
 * Lists a company's add-on channels that are flagged as used, lowest id first.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AddOnChannel;

public interface AddOnChannelRepository extends JpaRepository<AddOnChannel, Long> {

	List<AddOnChannel> findByCompanyIdAndUsedTrueOrderByIdAsc(Long companyId);
}
