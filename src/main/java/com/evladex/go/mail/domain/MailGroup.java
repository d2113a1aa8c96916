package com.evladex.go.mail.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** A mail group of a company (an account of type group on the mail server), by name; the company's accounts in no group have none. */
@Getter
@AllArgsConstructor
public class MailGroup {

	private final String name;
	private final Long companyId;
}
