package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** An address a user may send mail from, with its name. */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class MailSenderModel {

	private String name;
	private String email;
}
