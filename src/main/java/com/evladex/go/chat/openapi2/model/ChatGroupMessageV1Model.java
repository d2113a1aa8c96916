package com.evladex.go.chat.openapi2.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A text message to several receivers.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatGroupMessageV1Model extends ChatGroupV1Model {

	private String message;
}
