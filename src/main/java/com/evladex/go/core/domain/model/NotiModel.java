/*
 * Copies a Noti entity into a flat view for its receiver, turning the category and event objects
 * into plain strings and keeping the checked and read flags apart.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.Noti;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notification as its receiver sees it; the client opens it through /link/noti/{id}.
 */
@Getter
@Setter
@NoArgsConstructor
public class NotiModel {

	private Long id;
	private String category;
	private String event;
	private Long senderId;
	private String senderName;
	private String message;
	private String linkUrl;
	private boolean checked;
	private boolean read;
	private Date createdAt;

	public NotiModel(Noti noti) {
		this.id = noti.getId();
		// The category is sent as its code and the event as its enum constant name, so clients see
		// strings only.
		this.category = noti.getNotiCategory().getCode();
		this.event = noti.getNotiEvent().name();
		this.senderId = noti.getSenderId();
		this.senderName = noti.getSenderName();
		this.message = noti.getNotiMessage();
		this.linkUrl = noti.getLinkUrl();
		this.checked = noti.isChecked();
		this.read = noti.isRead();
		this.createdAt = noti.getCreatedAt();
	}
}
