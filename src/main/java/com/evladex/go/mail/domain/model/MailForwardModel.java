package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** Forwarding with the designated forwarding, and whether the user's mail group may forward at all. */
@Getter
@Setter
public class MailForwardModel extends MailForwardSimpleModel {

	private boolean useForwarding;
	private MailDefineForwardModel defineForward;
}
