/*
 * Spring Data access to MailSharedFolder rows, found from the owner's side by folder uid or name,
 * or from the reader's side.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailSharedFolder;

public interface MailSharedFolderRepository extends JpaRepository<MailSharedFolder, Long> {

	List<MailSharedFolder> findByOwnerIdAndFolderUid(Long ownerId, Long folderUid);
	List<MailSharedFolder> findByOwnerIdAndFolderName(Long ownerId, String folderName);
	List<MailSharedFolder> findByReaderId(Long readerId);
	/**
	 * Null when this reader has no row for that owner's folder; if several match, the first is
	 * taken.
	 */
	MailSharedFolder findFirstByOwnerIdAndFolderNameAndReaderId(Long ownerId, String folderName, Long readerId);
}
