package com.evladex.go.sms.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's SMS settings.
 */
@Entity
@Table(name = "go_sms_configs")
@Getter
@Setter
@NoArgsConstructor
public class SmsConfig {

	@Id
	private Long companyId;

	/** Whether the company's users may send. */
	@Column(name = "sms_use")
	private boolean use = true;
}
