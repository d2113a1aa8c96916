/*
 * Reads the document folders of one type that belong to one owner, in ascending sortOrder, such as
 * a user's USER-type folders.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.ApprDocFolder;
import com.evladex.go.appr.domain.ApprFolderDoc;

public interface ApprDocFolderRepository extends JpaRepository<ApprDocFolder, Long> {

	List<ApprDocFolder> findByFolderTypeAndOwnerIdOrderBySortOrderAsc(ApprFolderDoc.FolderType folderType, Long ownerId);
}
