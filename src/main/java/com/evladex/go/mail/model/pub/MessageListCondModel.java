package com.evladex.go.mail.model.pub;

import lombok.Getter;
import lombok.Setter;

/** Which messages the public mail API lists: the folder ("all" for every one), a flag as the mail list takes it, the page (from 1) and its size. */
@Getter
@Setter
public class MessageListCondModel {

	private String clientIp;
	private String folderName;
	private String flag;
	private int page;
	private int pageBase;
}
