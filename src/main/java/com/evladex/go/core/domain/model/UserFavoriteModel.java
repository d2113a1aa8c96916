package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A colleague the user marked as a favourite.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserFavoriteModel {

	/** The favourite user's id. */
	private Long id;

	private String name;

	private String email;

	private String position;

	private String thumbnail;

	private String deptName;

	private String status;

	/** When he was added. */
	private Date createdAt;
}
