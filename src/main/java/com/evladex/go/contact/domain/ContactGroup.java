package com.evladex.go.contact.domain;

import java.util.Date;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A group of an address book. The company's groups form a tree of folders (parentId).
 */
@Entity
@Table(name = "go_contact_groups")
@Getter
@Setter
@NoArgsConstructor
public class ContactGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Embedded
	private ContactBookOwner owner;

	private Long companyId;

	private Long parentId;

	private String name;

	private int sortOrder;

	private Date createdAt = new Date();
}
