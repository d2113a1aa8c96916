package com.evladex.go.mail.model;

import java.util.List;

import com.evladex.go.core.domain.model.UploadAttachModel;
import com.evladex.go.mail.domain.model.MailBigAttachModel;

import lombok.Getter;
import lombok.Setter;

/**
 * A message to send, or with sendType "draft" to keep in Drafts (replacing the draft draftMessageId);
 * for a reply, the message answered (folderName, uid); files uploaded to the temp folder; big
 * attachments (sent as links); with receiveNoti, read receipts asked of each recipient; with a
 * securePassword, a password-protected message (its recipients get a link to it).
 */
@Getter
@Setter
public class MailMessageSendCondModel {

	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String contents;
	private boolean html = true;
	private String sendType;
	private String draftMessageId;
	private String writeType;
	private String folderName;
	private Long uid;
	private List<UploadAttachModel> attachList;
	private List<MailBigAttachModel> bigAttachList;
	private boolean receiveNoti;
	private String securePassword;
	private boolean mobile;
	private String hostUrl;
	private String sslUrl;
}
