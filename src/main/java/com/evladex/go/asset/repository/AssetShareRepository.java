/*
 * Spring Data queries on group shares. The single-share lookup returns null when there is none,
 * and callers use that as the is-shared test.
 */
package com.evladex.go.asset.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.asset.domain.AssetShare;

public interface AssetShareRepository extends JpaRepository<AssetShare, Long> {

	List<AssetShare> findByCompanyGroupIdOrderByIdAsc(Long companyGroupId);

	List<AssetShare> findByCompanyGroupIdIn(Collection<Long> companyGroupIds);

	AssetShare findByCompanyGroupIdAndAssetId(Long companyGroupId, Long assetId);

	void deleteByAssetId(Long assetId);
}
