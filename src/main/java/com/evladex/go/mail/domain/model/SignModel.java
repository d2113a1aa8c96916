package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A signature of the user. */
@Getter
@Setter
public class SignModel {

	private Long signSeq;
	private String signName;
	private boolean defaultSign;
}
