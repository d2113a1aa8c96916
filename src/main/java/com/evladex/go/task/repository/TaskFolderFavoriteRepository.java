/*
 * Spring Data access to users' favorite task folders: one user's favorites in their sort order, a
 * lookup by user and folder, and removal for a folder.
 */
package com.evladex.go.task.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.task.domain.TaskFolderFavorite;

public interface TaskFolderFavoriteRepository extends JpaRepository<TaskFolderFavorite, Long> {

	List<TaskFolderFavorite> findByUserIdOrderBySortOrderAsc(Long userId);

	TaskFolderFavorite findByUserIdAndFolderId(Long userId, Long folderId);

	/**
	 * Removes the favorite rows of every user for that folder.
	 */
	void deleteByFolderId(Long folderId);
}
