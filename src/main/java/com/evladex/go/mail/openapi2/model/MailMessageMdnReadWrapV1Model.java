package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageMdnReadWrapModel;

/** A message read receipts were asked for, with a page of its recipients. */
public class MailMessageMdnReadWrapV1Model extends MailMessageMdnReadWrapModel {
}
