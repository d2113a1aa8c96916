package com.evladex.go.core.domain;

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
 * A user's push setting: for all (no category), a category, or one resource of a category.
 */
@Entity
@Table(name = "go_user_push_settings")
@Getter
@Setter
@NoArgsConstructor
public class UserPushSetting {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String category;

	private String resource;

	private boolean pushOn;
}
