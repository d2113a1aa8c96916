package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.repository.Repository;

import com.evladex.go.appr.domain.CompanyDocFolder;

public interface CompanyFolderQueryRepository extends Repository<CompanyDocFolder, Long> {

	List<CompanyDocFolder> findByCompanyIdOrderBySortOrderAsc(Long companyId);
}
