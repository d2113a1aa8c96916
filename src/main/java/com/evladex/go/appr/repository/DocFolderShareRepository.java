/*
 * Keeps the share entries of a folder, which are read or removed all together by folder id.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.DocFolderShare;

public interface DocFolderShareRepository extends JpaRepository<DocFolderShare, Long> {

	List<DocFolderShare> findByFolderId(Long folderId);

	void deleteByFolderId(Long folderId);
}
