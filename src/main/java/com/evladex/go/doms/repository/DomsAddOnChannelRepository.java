package com.evladex.go.doms.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AddOnChannel;

/**
 * Every add-on channel of a company, in use or not.
 */
public interface DomsAddOnChannelRepository extends JpaRepository<AddOnChannel, Long> {

	List<AddOnChannel> findByCompanyIdOrderByIdAsc(Long companyId);

	AddOnChannel findFirstByCompanyIdAndCode(Long companyId, String code);
}
