/*
 * Holds a saved search's id, display name and query text.
 */
package com.evladex.go.mail.model;

import lombok.Getter;
import lombok.Setter;

/** A saved search. */
@Getter
@Setter
public class MailSearchQueryModel {

	private Integer id;
	private String name;
	private String query;
}
