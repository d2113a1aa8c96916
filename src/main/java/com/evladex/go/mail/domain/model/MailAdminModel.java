package com.evladex.go.mail.domain.model;

import com.evladex.go.mail.domain.MailAdmin;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An admin's own admin console settings: his language and session timeout, with his picture.
 */
@Getter
@Setter
@NoArgsConstructor
public class MailAdminModel {

	private Long userId;

	/** e.g. "en" or "ko". */
	private String locale;

	/** Admin session timeout in minutes; 0 means the default. */
	private Integer admTimeout;

	private String thumbnail;

	public MailAdminModel(MailAdmin mailAdmin) {
		this.userId = mailAdmin.getUserId();
		this.locale = mailAdmin.getLocale();
		this.admTimeout = mailAdmin.getAdmTimeout();
	}

	public MailAdminModel updateThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
		return this;
	}
}
