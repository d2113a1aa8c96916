package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailAttachBasicModel;

/** The attachment to download: its message's folderName and uid, and its part. */
public class MailAttachBasicV1Model extends MailAttachBasicModel {
}
