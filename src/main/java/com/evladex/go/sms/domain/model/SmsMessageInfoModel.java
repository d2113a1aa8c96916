/*
 * Read view of a sent message, built by SmsMessageWebService.toInfo after a fresh delivery report,
 * with its receivers counted by state; type holds the SmsMessage.Type name, such as "LMS".
 */
package com.evladex.go.sms.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sent message with its delivery counts.
 */
@Getter
@Setter
@NoArgsConstructor
public class SmsMessageInfoModel {

	private Long id;

	private String senderName;

	private String callback;

	private String title;

	private String content;

	private String type;

	private Date sendDate;

	private long receiverCount;

	private long deliveredCount;

	private long failedCount;

	private long waitingCount;

	private List<AttachModel> attaches = new ArrayList<>();
}
