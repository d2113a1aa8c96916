package com.evladex.go.chat.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A text message to one receiver.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatSingleMessageV1Model extends ChatSingleV1Model {

	private String message;
}
