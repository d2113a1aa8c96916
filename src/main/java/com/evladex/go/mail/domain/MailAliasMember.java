package com.evladex.go.mail.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A member of an alias: a user, or another alias (which makes this alias its parent).
 */
@Entity
@Table(name = "go_mail_alias_members")
@Getter
@Setter
@NoArgsConstructor
public class MailAliasMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long aliasId;

	private Long userId;

	private Long childAliasId;

	public MailAliasMember(Long aliasId, Long userId, Long childAliasId) {
		this.aliasId = aliasId;
		this.userId = userId;
		this.childAliasId = childAliasId;
	}
}
