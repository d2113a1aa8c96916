package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whether the chat bot service is on for the install.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatBotConfigModel {

	private boolean use;
}
