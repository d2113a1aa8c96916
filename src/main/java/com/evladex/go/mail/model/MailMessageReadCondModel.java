/*
 * Adds a mobile switch to the folder and uid that pick the message.
 */
package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** The message to read. */
@Getter
@Setter
public class MailMessageReadCondModel extends MailMessageBasicModel {

	private boolean mobile;
}
