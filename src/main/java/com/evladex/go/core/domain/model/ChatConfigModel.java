package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's chat settings and where the chat server answers.
 */
@Getter
@Setter
@NoArgsConstructor
public class ChatConfigModel {

	private boolean chatUse;
	/** Chat spans the sites of the same address. */
	private boolean multiSiteChat;
	/** The chat server's BOSH address. */
	private String boshUrl;
}
