package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The senders whose mail is never spam (whiteList) and those whose mail goes to Spam (blackList). */
@Getter
@Setter
public class MailSpamModel {

	private List<String> whiteList;
	private List<String> blackList;
}
