package com.evladex.go.contact.domain;

import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The address book a contact or a group is in: a user's own (USER, the user's id), a
 * department's (DEPARTMENT, the department's id) or the company's shared one (COMPANY, its id).
 */
@Embeddable
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class ContactBookOwner {

	public enum OwnerType {
		USER, DEPARTMENT, COMPANY
	}

	@Enumerated(EnumType.STRING)
	private OwnerType ownerType;

	private Long ownerId;
}
