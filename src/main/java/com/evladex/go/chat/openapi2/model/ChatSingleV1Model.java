package com.evladex.go.chat.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The receiver of a one-to-one send (the requester himself for a talk with himself).
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatSingleV1Model {

	private Long receiverId;
}
