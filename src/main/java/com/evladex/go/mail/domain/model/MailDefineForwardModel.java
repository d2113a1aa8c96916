package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** Designated forwarding: mail from these senders goes on to the address. */
@Getter
@Setter
public class MailDefineForwardModel {

	private List<String> fromList;
	private String forwardAddress;
}
