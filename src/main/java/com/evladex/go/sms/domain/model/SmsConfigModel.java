package com.evladex.go.sms.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's SMS settings.
 */
@Getter
@Setter
@NoArgsConstructor
public class SmsConfigModel {

	/** Whether the company's users may send. */
	private boolean use;

	public SmsConfigModel(boolean use) {
		this.use = use;
	}
}
