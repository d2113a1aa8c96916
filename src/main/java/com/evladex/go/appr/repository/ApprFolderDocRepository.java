/*
 * Records which documents are filed in which folders, looked up by document and folder type or by
 * folder type and folder id, with deletes for one type or for every filing of a document.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprFolderDoc;

public interface ApprFolderDocRepository extends JpaRepository<ApprFolderDoc, Long> {

	List<ApprFolderDoc> findByDocumentIdAndFolderType(Long documentId, ApprFolderDoc.FolderType folderType);

	void deleteByDocumentIdAndFolderType(Long documentId, ApprFolderDoc.FolderType folderType);

	void deleteByDocumentId(Long documentId);

	List<ApprFolderDoc> findByFolderTypeAndFolderId(ApprFolderDoc.FolderType folderType, Long folderId);
}
