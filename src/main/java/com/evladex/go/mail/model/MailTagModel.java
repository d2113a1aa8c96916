package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A tag the user puts on messages. */
@Getter
@Setter
public class MailTagModel {

	private Integer id;
	private String name;
	private String color;
}
