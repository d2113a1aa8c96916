/*
 * Spring Data derives each query from its method name.
 */
package com.evladex.go.docs.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.docs.domain.DocsReader;

public interface DocsReaderRepository extends JpaRepository<DocsReader, Long> {

	/**
	 * Expects at most one row per document and user.
	 */
	DocsReader findByDocsInfoIdAndUserId(Long docsInfoId, Long userId);

	Page<DocsReader> findByDocsInfoId(Long docsInfoId, Pageable pageable);

	/**
	 * Returns every document the user has read, from any folder.
	 */
	List<DocsReader> findByUserId(Long userId);

	/**
	 * Drops all read records of the document, for every version.
	 */
	void deleteByDocsInfoId(Long docsInfoId);
}
