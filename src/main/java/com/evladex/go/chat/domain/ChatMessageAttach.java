package com.evladex.go.chat.domain;

import com.evladex.go.core.domain.AttachFile;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A file kept for a chat message (an AttachFile of owner type "CHAT") and the encrypted text that
 * names it to the clients.
 */
@Getter
@AllArgsConstructor
public class ChatMessageAttach {

	private final AttachFile attachFile;

	private final String cryptAttachText;
}
