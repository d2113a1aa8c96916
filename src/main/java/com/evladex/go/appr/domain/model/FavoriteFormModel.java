/*
 * Lombok bean joining a favourite entry's owner, form and department ids with their names and an
 * int seq.
 */
package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A form in a user's favourites.
 */
@Getter
@Setter
@NoArgsConstructor
public class FavoriteFormModel {

	private Long id;

	private Long ownerId;

	private Long formId;

	private Long deptId;

	private String formName;

	private String deptName;

	/**
	 * Primitive, so it reads 0 when never set.
	 */
	private int seq;
}
