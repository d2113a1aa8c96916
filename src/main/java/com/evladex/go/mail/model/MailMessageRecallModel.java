package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The addresses a message went to again, asking for a read receipt anew. */
@Getter
@Setter
public class MailMessageRecallModel {

	private List<String> recallList;
}
