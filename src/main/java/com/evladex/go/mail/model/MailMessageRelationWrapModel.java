package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The other messages of the sender of a message. */
@Getter
@Setter
public class MailMessageRelationWrapModel {

	private List<MailMessageSimpleModel> messageList;
}
