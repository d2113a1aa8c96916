package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageMdnListWrapModel;

/** A page of the messages read receipts were asked for. */
public class MailMessageMdnListWrapV1Model extends MailMessageMdnListWrapModel {
}
