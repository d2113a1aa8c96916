package com.evladex.go.sms.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A message to send: its text, the representative number to send from (the company's default when none), the receivers and the files (uploaded before; they make it an MMS).
 */
@Getter
@Setter
@NoArgsConstructor
public class SmsMessageModel {

	private String title;

	private String content;

	private String callback;

	private List<SmsReceiverModel> receivers = new ArrayList<>();

	private List<AttachModel> attaches = new ArrayList<>();
}
