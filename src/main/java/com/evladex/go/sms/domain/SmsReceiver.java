/*
 * One receiver row of a sent message, holding the delivery state taken from the gateway.
 */
package com.evladex.go.sms.domain;

import java.util.Date;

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
 * One receiver of an SMS message and what the gateway reported of its delivery.
 */
@Entity
@Table(name = "go_sms_receivers")
@Getter
@Setter
@NoArgsConstructor
public class SmsReceiver {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The id of the SmsMessage, kept as a plain column rather than a mapped relation.
	 */
	private Long messageId;

	private String receiverName;

	private String phoneNumber;

	/**
	 * Starts WAITING; SmsMessageWebService moves it to DELIVERED or FAILED just once, from a
	 * gateway report.
	 */
	@Enumerated(EnumType.STRING)
	private Status status = Status.WAITING;

	/**
	 * Null while waiting.
	 */
	private Date reportedAt;

	public enum Status {
		WAITING, DELIVERED, FAILED
	}
}
