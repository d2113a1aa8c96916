/*
 * Spring Data derives these queries from their method names, except findFirstVersions. That
 * method's query keeps only rows whose id equals their docsInfoId, which are the first versions.
 */
package com.evladex.go.docs.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.docs.domain.Docs;

public interface DocsRepository extends JpaRepository<Docs, Long> {

	/**
	 * Returns all versions of a document, newest first; the first element is the latest version,
	 * whatever its status.
	 */
	List<Docs> findByDocsInfoIdOrderByIdDesc(Long docsInfoId);

	/**
	 * Returns every version of each document given.
	 */
	List<Docs> findByDocsInfoIdIn(Collection<Long> docsInfoIds);

	List<Docs> findByFolderIdInAndStatusIn(Collection<Long> folderIds, Collection<Docs.Status> statuses);

	List<Docs> findByCreatorIdAndStatusIn(Long creatorId, Collection<Docs.Status> statuses);

	/**
	 * Counts versions of every status, not distinct documents.
	 */
	long countByFolderId(Long folderId);

	/** The first versions (one a document) made within from and to. */
	@Query("select d from Docs d where d.id = d.docsInfoId and d.createdAt between ?1 and ?2 order by d.id")
	List<Docs> findFirstVersions(Date from, Date to, Pageable pageable);
}
