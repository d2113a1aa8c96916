package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageReadModel;

/** A message as the reader shows it. */
public class MailMessageReadV1Model extends MailMessageReadModel {
}
