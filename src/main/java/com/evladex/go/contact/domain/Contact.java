/*
 * The embedded owner's type and id columns name the contact's book. Group membership is a set of
 * ids in the go_contact_group_members table (contactId, groupId), so a contact can be in several
 * groups of its book. companyId is kept on the row so company-wide counts need no join.
 */
package com.evladex.go.contact.domain;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A contact of an address book, in the groups of that book it is put in.
 */
@Entity
@Table(name = "go_contacts")
@Getter
@Setter
@NoArgsConstructor
public class Contact {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Embedded
	private ContactBookOwner owner;

	private Long companyId;

	private String name;

	private String email;

	private String mobileNo;

	private String companyName;

	private String deptName;

	private String position;

	private String officeTel;

	private String homeTel;

	private String fax;

	private String address;

	/**
	 * memo holds up to 4000 characters; the other strings use the provider's default length.
	 */
	@Column(length = 4000)
	private String memo;

	/**
	 * Loaded eagerly, so groupIds can be read after the entity manager is closed.
	 */
	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "go_contact_group_members", joinColumns = @JoinColumn(name = "contactId"))
	@Column(name = "groupId")
	private Set<Long> groupIds = new HashSet<>();

	private Long creatorId;

	/**
	 * Both times default to construction time; nothing here updates updatedAt, so callers must set
	 * it.
	 */
	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
