package com.evladex.go.mail.model;

/** Messages to copy to the target folder. */
public class MailMessageCopyModel extends MailMessageMoveModel {
}
