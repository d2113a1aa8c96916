package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A circle message of the user's list, read or not.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatPubsubCircleMessageHistoryModel extends ChatMessageHistoryModel {

	private boolean read;
}
