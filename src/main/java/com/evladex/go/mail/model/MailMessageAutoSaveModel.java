package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A draft kept by the auto-save. */
@Getter
@Setter
public class MailMessageAutoSaveModel {

	private boolean success;
	private String messageId;
	private String updateTimeUtc;
}
