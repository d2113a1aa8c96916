package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** An external POP3 account as the user saves it, with its password. */
@Getter
@Setter
public class ExternalMailModel extends com.evladex.go.mail.model.WcfPop3Model {

	private String pop3Pw;
}
