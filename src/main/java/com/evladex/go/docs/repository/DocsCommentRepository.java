/*
 * Spring Data derives each query here from its method name.
 */
package com.evladex.go.docs.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.docs.domain.DocsComment;

public interface DocsCommentRepository extends JpaRepository<DocsComment, Long> {

	/**
	 * Returns a page of a document's comments, oldest first by id, with threads not grouped.
	 */
	Page<DocsComment> findByDocsInfoIdOrderByIdAsc(Long docsInfoId, Pageable pageable);

	List<DocsComment> findByDocsInfoId(Long docsInfoId);

	/**
	 * Returns every comment that names the given comment as its thread start.
	 */
	List<DocsComment> findByThread(Long thread);
}
