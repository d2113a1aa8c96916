/*
 * Wraps the user's filter conditions so they travel as one object.
 */
package com.evladex.go.mail.domain.model;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/** The user's filters. */
@Getter
@Setter
public class MailFilterModel {

	private List<MailFilterCondModel> filterList;
}
