package com.evladex.go.core.openapi2.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notification to send: its message, the link it opens and its receivers (user ids of the sender's site).
 */
@Getter
@Setter
@NoArgsConstructor
public class NotiV1Model {

	private String message;

	private String linkUrl;

	private List<Long> receiverIds = new ArrayList<>();

	private String senderName;
}
