/*
 * Transfer form of a representative number, returned by reads and taken in by add and update.
 */
package com.evladex.go.sms.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A representative number of the company.
 */
@Getter
@Setter
@NoArgsConstructor
public class SmsRepNumberModel {

	private Long id;

	private String phoneNumber;

	private String description;

	private boolean defaultNumber;
}
