package com.evladex.go.sms.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A receiver of a message and its delivery state (WAITING, DELIVERED or FAILED).
 */
@Getter
@Setter
@NoArgsConstructor
public class SmsReceiverModel {

	private String receiverName;

	private String phoneNumber;

	private String status;

	private Date reportedAt;
}
