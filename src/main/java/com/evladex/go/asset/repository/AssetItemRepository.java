/*
 * Spring Data builds both queries from their names: an asset's items in display order, and their
 * count.
 */
package com.evladex.go.asset.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.asset.domain.AssetItem;

public interface AssetItemRepository extends JpaRepository<AssetItem, Long> {

	List<AssetItem> findByAssetIdOrderBySortOrderAscIdAsc(Long assetId);

	long countByAssetId(Long assetId);
}
