package com.evladex.go.mail.domain;

import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.springframework.util.StringUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Mail admin settings of an admin user.
 */
@Entity
@Table(name = "go_mail_admins")
@Getter
@Setter
@NoArgsConstructor
public class MailAdmin {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	/** Admin session timeout in minutes; 0 means the default. */
	private Integer admTimeout = 0;

	/** The admin console's language, e.g. "en"; null for the user's. */
	private String locale;

	public MailAdmin(Long userId) {
		this.userId = userId;
	}

	/** The admin console's language, or null. */
	public Locale locale() {
		return StringUtils.isEmpty(locale) ? null : StringUtils.parseLocaleString(locale);
	}
}
