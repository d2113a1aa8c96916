/*
 * Copies an alias entity's fields into a flat object for the alias list.
 */
package com.evladex.go.mail.domain.model;

import java.util.Date;

import com.evladex.go.mail.domain.MailAlias;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An alias as the alias list shows it, with its number of members.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailUserAliasInfoModel {

	private Long id;
	private String emailId;
	private String email;
	private String name;
	private String description;
	private long memberCount;
	private Date createdAt;

	/**
	 * memberCount is passed in by the caller, since the alias only supplies its own fields; the
	 * alias is only read here, nothing is written back to it.
	 */
	public MailUserAliasInfoModel(MailAlias alias, long memberCount) {
		this.id = alias.getId();
		this.emailId = alias.getEmailId();
		this.email = alias.getEmail();
		this.name = alias.getName();
		this.description = alias.getDescription();
		this.memberCount = memberCount;
		this.createdAt = alias.getCreatedAt();
	}
}
