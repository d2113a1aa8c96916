/*
 * Maps one row of go_user_favorites linking a user to a favourite colleague by id, both required.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A colleague a user marked as a favourite.
 */
@Entity
@Table(name = "go_user_favorites")
@Getter
@Setter
@NoArgsConstructor
public class UserFavorite {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	/**
	 * The favourite colleague's user id; the link has a direction, so a row for A marking B does
	 * not mark A for B.
	 */
	@Column(name = "favorite_user_id", nullable = false)
	private Long favoriteUserId;

	private Date createdAt = new Date();

	public UserFavorite(Long userId, Long favoriteUserId) {
		this.userId = userId;
		this.favoriteUserId = favoriteUserId;
	}
}
