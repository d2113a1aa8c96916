package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageReadCondModel;

/** The message to read: its folderName and uid. */
public class MailMessageDetailReadV1Model extends MailMessageReadCondModel {
}
