package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A user who may read a shared folder. */
@Getter
@Setter
public class MailSharedFolderReaderModel {

	private Long userId;
	private String name;
	private String email;
}
