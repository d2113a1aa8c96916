/*
 * Keeps the users each user marks as favorites.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.UserFavorite;

public interface UserFavoriteRepository extends JpaRepository<UserFavorite, Long> {

	/**
	 * Ties in createdAt are broken by id, so the list order is stable.
	 */
	List<UserFavorite> findByUserIdOrderByCreatedAtAscIdAsc(Long userId);

	UserFavorite findByUserIdAndFavoriteUserId(Long userId, Long favoriteUserId);

	/**
	 * This derived delete loads each match before removing it, so it needs a transaction.
	 */
	void deleteByUserIdAndFavoriteUserIdIn(Long userId, Collection<Long> favoriteUserIds);

	/**
	 * Returns rows the user made and rows naming the user as a favorite.
	 */
	List<UserFavorite> findByUserIdOrFavoriteUserId(Long userId, Long favoriteUserId);
}
