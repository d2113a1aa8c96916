/*
 * Same shape as the message list wrapper, but its getters are getData and getPage.
 */
package com.evladex.go.mail.model;

import java.util.List;

import com.evladex.go.core.domain.model.PageInfo;

import lombok.Getter;
import lombok.Setter;

/** A page of notes. */
@Getter
@Setter
public class MailNoteListModel {

	private List<MailMessageSimpleModel> data;
	private PageInfo page;
}
