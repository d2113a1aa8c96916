package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** The business card the user may attach to his mail. */
@Getter
@Setter
public class MailVcardModel {

	private boolean vcardUse;
	private String name;
	private String company;
	private String phone;
	private String email;
}
