package com.evladex.go.mail.domain.model;

import com.evladex.go.mail.domain.MailAlias;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An alias as a choice in a list: id, address and name.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailUserAliasModel {

	private Long id;
	private String email;
	private String name;

	public MailUserAliasModel(MailAlias alias) {
		this.id = alias.getId();
		this.email = alias.getEmail();
		this.name = alias.getName();
	}
}
