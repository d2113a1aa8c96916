package com.evladex.go.mail.domain.model;

import lombok.Getter;
import lombok.Setter;

/** A signature with its content (HTML). */
@Getter
@Setter
public class SignDataModel extends SignModel {

	private String signContent;
}
