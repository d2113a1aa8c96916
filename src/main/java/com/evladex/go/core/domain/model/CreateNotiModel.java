package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notification an outside system sends (POST /noti): the event's name, the sender, the text,
 * the link and the ids of the users it goes to.
 */
@Getter
@Setter
@NoArgsConstructor
public class CreateNotiModel {

	private String event;
	private Long senderId;
	private String senderName;
	private String message;
	private String linkUrl;
	private List<Long> receiverIds = new ArrayList<>();
}
