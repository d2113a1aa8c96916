package com.evladex.go.docs.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.docs.domain.DocsProcess;

public interface DocsProcessRepository extends JpaRepository<DocsProcess, Long> {

	/**
	 * Returns the latest decision of the given status on a version, or null when there is none.
	 */
	DocsProcess findFirstByDocsIdAndStatusOrderByIdDesc(Long docsId, DocsProcess.ProcessStatus status);

	void deleteByDocsId(Long docsId);
}
