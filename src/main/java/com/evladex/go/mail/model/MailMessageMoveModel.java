package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Messages to move to the target folder. */
@Getter
@Setter
public class MailMessageMoveModel extends MailMessageProcessModel {

	private String targetFolderName;
}
