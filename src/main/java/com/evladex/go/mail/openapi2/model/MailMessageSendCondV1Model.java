package com.evladex.go.mail.openapi2.model;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

import com.evladex.go.mail.model.MailMessageSendCondModel;

import lombok.Getter;
import lombok.Setter;

/** A message to send, as the mail writer sends it, with its files (attachFiles). */
@Getter
@Setter
public class MailMessageSendCondV1Model extends MailMessageSendCondModel {

	private List<MultipartFile> attachFiles;
}
