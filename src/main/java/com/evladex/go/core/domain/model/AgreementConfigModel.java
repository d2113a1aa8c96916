package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An agreement (e.g. GPS use): whether the company asks for it, its contract, and the user's answer.
 */
@Getter
@Setter
@NoArgsConstructor
public class AgreementConfigModel {

	/** "gps", "gotalk". */
	private String type;
	/** The company asks its users for this agreement. */
	private boolean use;
	private String contract;
	private boolean agreement;
	private Date agreedAt;
}
