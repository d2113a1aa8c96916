package com.evladex.go.sms.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A text message a user sent through the SMS gateway from one of the company's representative
 * numbers; its receivers are SmsReceiver rows, its MMS files attachments of owner type "SMS".
 */
@Entity
@Table(name = "go_sms_messages")
@Getter
@Setter
@NoArgsConstructor
public class SmsMessage {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long senderId;

	private String senderName;

	/** The representative number it was sent from. */
	private String callback;

	private String title;

	@Column(length = 4000)
	private String content;

	@Enumerated(EnumType.STRING)
	private Type type;

	/** The gateway's id of the message, for its delivery reports. */
	private String gatewayId;

	private Date sendDate = new Date();

	private boolean deleted;

	public enum Type {
		/** Up to 90 characters. */
		SMS,
		/** Longer text. */
		LMS,
		/** With files. */
		MMS
	}
}
