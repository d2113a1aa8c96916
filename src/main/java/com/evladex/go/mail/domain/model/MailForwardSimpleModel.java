package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Forwarding: every mail goes on to these addresses; keepCopy keeps it in the mailbox too. */
@Getter
@Setter
public class MailForwardSimpleModel {

	private List<String> forwardList;
	private boolean keepCopy;
}
