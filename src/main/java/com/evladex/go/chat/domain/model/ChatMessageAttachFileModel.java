package com.evladex.go.chat.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The file of a chat message; the encrypted text names it for download, preview and forwarding.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatMessageAttachFileModel {

	private String cryptAttachText;

	private String name;

	private String extension;

	private Long size;
}
