package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageSendResultModel;

/** The outcome of a send. */
public class MailMessageSendResultV1Model extends MailMessageSendResultModel {
}
