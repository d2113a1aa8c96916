package com.evladex.go.mail.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/** An address the user sent mail to lately. */
@Getter
@Setter
public class WcfLastRcptModel {

	private Long rcptSeq;
	private String address;
	private Date lastSendDate;
}
