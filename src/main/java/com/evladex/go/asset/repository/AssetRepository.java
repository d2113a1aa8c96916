/*
 * Spring Data builds both queries from their names: a company's assets in the caller's sort, and
 * the assets with the listed ids.
 */
package com.evladex.go.asset.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.asset.domain.Asset;

public interface AssetRepository extends JpaRepository<Asset, Long> {

	List<Asset> findByCompanyId(Long companyId, Sort sort);

	List<Asset> findByIdIn(Collection<Long> ids);
}
