/*
 * Spring Data queries on users' favourite folders; deleteByFolderId drops every user's entry and
 * runs before a folder is deleted.
 */
package com.evladex.go.report.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.report.domain.ReportFavorite;

public interface ReportFavoriteRepository extends JpaRepository<ReportFavorite, Long> {

	List<ReportFavorite> findByUserIdOrderBySortOrderAsc(Long userId);

	ReportFavorite findByUserIdAndFolderId(Long userId, Long folderId);

	void deleteByFolderId(Long folderId);
}
