package com.evladex.go.mail.model.pub;

import lombok.Getter;
import lombok.Setter;

/** The message the public mail API reads: its folder and uid (viewImage: show its images). */
@Getter
@Setter
public class MessageReadCondModel {

	private String clientIp;
	private String folderName;
	private long uid;
	private boolean viewImage;
}
