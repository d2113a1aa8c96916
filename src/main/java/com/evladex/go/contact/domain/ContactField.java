package com.evladex.go.contact.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A contact field as a user's contact lists show it: shown or not, at its place.
 */
@Entity
@Table(name = "go_contact_fields")
@Getter
@Setter
@NoArgsConstructor
public class ContactField {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private String name;

	private boolean visible;

	private int sortOrder;
}
