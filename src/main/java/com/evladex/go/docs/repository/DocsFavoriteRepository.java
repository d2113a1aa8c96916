/*
 * Spring Data derives these queries from their names.
 */
package com.evladex.go.docs.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.docs.domain.DocsFavorite;

public interface DocsFavoriteRepository extends JpaRepository<DocsFavorite, Long> {

	List<DocsFavorite> findByUserIdOrderBySortOrderAsc(Long userId);

	/**
	 * Expects at most one row per user and folder; more would make Spring Data raise an exception.
	 */
	DocsFavorite findByUserIdAndFolderId(Long userId, Long folderId);

	/**
	 * Removes the folder from the favourites of every user.
	 */
	void deleteByFolderId(Long folderId);
}
