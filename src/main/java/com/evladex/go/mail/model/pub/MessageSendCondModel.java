package com.evladex.go.mail.model.pub;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.springframework.web.multipart.MultipartFile;

/**
 * A mail to send through the public mail API: recipients and cc (comma separated addresses), subject,
 * body (writeMode "html" or text) and files; the "on"/"off" options oneSend (one mail per recipient),
 * receiveNoti (ask for a read receipt) and saveSent.
 */
@Getter
@Setter
@NoArgsConstructor
public class MessageSendCondModel {

	private String clientIp;

	private String hostUrl;

	private String to;

	private String cc;

	private String subject;

	private String content;

	private String writeMode;

	private String oneSend;

	private String receiveNoti;

	private String saveSent;

	private List<MultipartFile> attachFiles;

	/** Files uploaded to the temp folder before (their paths there), to attach. */
	private String[] attachedList;

	/** Files to attach from their addresses. */
	private String[] attachUrls;

	/** Sent by the system for the sender, not through the sender's own mail session. */
	private boolean systemSend;
}
