package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An address a user may send from: his own, or one of his departments'.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserAvaliableEmailsModel {

	/** "user" or "department". */
	private String type;

	private Long id;

	private String name;

	private String email;

	public UserAvaliableEmailsModel(String type, Long id, String name, String email) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.email = email;
	}
}
