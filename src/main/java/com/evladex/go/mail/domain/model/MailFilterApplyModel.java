package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** Filters to apply to the mail already in a folder (the INBOX when none is named). */
@Getter
@Setter
public class MailFilterApplyModel {

	private Long[] condSeqs;
	private String folderName;
}
