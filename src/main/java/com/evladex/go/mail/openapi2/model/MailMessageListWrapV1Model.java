package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageListWrapModel;

/** A page of messages. */
public class MailMessageListWrapV1Model extends MailMessageListWrapModel {
}
