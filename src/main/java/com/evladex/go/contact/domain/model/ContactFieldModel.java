package com.evladex.go.contact.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A contact field (a ContactModel property) and whether the user's lists show it; the list's
 * order is theirs.
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactFieldModel {

	private String name;

	private boolean visible;

	public ContactFieldModel(String name, boolean visible) {
		this.name = name;
		this.visible = visible;
	}
}
