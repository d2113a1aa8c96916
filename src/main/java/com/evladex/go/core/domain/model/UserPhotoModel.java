package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A picture of a photo zip: the user it was given to (by the login id or employee number its file
 * is named after), or why it was not.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserPhotoModel {

	private String fileName;

	private Long userId;

	private String name;

	private String thumbnail;

	private boolean success;

	private String message;

	public UserPhotoModel(String fileName) {
		this.fileName = fileName;
	}
}
