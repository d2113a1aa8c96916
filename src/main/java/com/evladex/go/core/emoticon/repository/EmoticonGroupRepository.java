/*
 * Spring Data JPA repository for emoticon groups; its derived query loads only groups marked used,
 * sorted by sort order, then id.
 */
package com.evladex.go.core.emoticon.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.emoticon.domain.EmoticonGroup;

public interface EmoticonGroupRepository extends JpaRepository<EmoticonGroup, Long> {

	List<EmoticonGroup> findByUsedTrueOrderBySortOrderAscIdAsc();
}
