/*
 * Derived Spring Data queries over share rows: those of one owner's path, and those of one reader,
 * ordered by id.
 */
package com.evladex.go.webfolder.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.webfolder.domain.WebfolderShare;

public interface WebfolderShareRepository extends JpaRepository<WebfolderShare, Long> {

	List<WebfolderShare> findByOwnerIdAndPath(Long ownerId, String path);
	List<WebfolderShare> findByReaderIdOrderById(Long readerId);
}
