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
}
