package com.evladex.go.mail.model;

/** The attached message (at part) to read. */
public class MailMessageNestedCondModel extends MailAttachBasicModel {
}
