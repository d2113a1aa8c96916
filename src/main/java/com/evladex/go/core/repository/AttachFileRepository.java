/*
 * Finds files attached to an owner, named by owner type and id, or to several owners of one type
 * at once, oldest id first.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.AttachFile;

public interface AttachFileRepository extends JpaRepository<AttachFile, Long> {

	List<AttachFile> findByOwnerTypeAndOwnerIdOrderByIdAsc(String ownerType, Long ownerId);

	List<AttachFile> findByOwnerTypeAndOwnerIdInOrderByIdAsc(String ownerType, List<Long> ownerIds);

	/**
	 * Null unless the file belongs to that exact owner.
	 */
	AttachFile findByIdAndOwnerTypeAndOwnerId(Long id, String ownerType, Long ownerId);
}
