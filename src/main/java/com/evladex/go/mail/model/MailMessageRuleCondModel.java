package com.evladex.go.mail.model;

/** A rule from the senders of the messages: their mail goes to the target folder. */
public class MailMessageRuleCondModel extends MailMessageMoveModel {
}
