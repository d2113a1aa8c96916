package com.evladex.go.mail.model;

import java.util.List;

import com.evladex.go.core.domain.model.PageInfo;

import lombok.Getter;
import lombok.Setter;

/** A page of messages for a gadget. */
@Getter
@Setter
public class MailMessageGadgetModel {

	private boolean dormant;
	private List<MailMessageSimpleModel> messageList;
	private PageInfo pageInfo;
}
