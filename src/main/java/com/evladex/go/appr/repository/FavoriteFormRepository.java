/*
 * Keeps users' favorite forms in seq order and drops every favorite of a form at once.
 */
package com.evladex.go.appr.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.appr.domain.FavoriteForm;

public interface FavoriteFormRepository extends JpaRepository<FavoriteForm, Long> {

	List<FavoriteForm> findByOwnerIdOrderBySeqAsc(Long ownerId);

	void deleteByFormId(Long formId);
}
