package com.evladex.go.mail.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The user's external POP3 accounts. */
@Getter
@Setter
public class ExternalMailListModel {

	private List<WcfPop3Model> extMailList;
}
