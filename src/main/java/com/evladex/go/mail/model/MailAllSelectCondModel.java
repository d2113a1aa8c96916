package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** Every message the condition selects, processed at once (seen, unseen, flagged, unflagged, move, copy, delete, clean). */
@Getter
@Setter
public class MailAllSelectCondModel extends MailMessageListCondModel {

	private String processType;
	private String targetFolderName;
}
