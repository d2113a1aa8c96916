package com.evladex.go.mail.openapi2.model;

import com.evladex.go.mail.model.MailMessageListCondModel;

/** Which messages to list, as the mail list takes it (folder, flag, dates, keyWord, page from 1, offset). */
public class MailMessageListCondV1Model extends MailMessageListCondModel {
}
