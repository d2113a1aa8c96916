/*
 * Contacts are queried by book, by id list, by group through the membership table, and counted per
 * company and kind of book.
 */
package com.evladex.go.contact.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.contact.domain.Contact;
import com.evladex.go.contact.domain.ContactBookOwner;

public interface ContactRepository extends JpaRepository<Contact, Long> {

	List<Contact> findByOwner(ContactBookOwner owner);

	long countByOwner(ContactBookOwner owner);

	List<Contact> findByIdIn(Collection<Long> ids);

	/**
	 * Joins the membership table; a contact has a group id at most once, so it is listed once.
	 */
	@Query("select c from Contact c join c.groupIds g where g = ?1")
	List<Contact> findByGroupId(Long groupId);

	@Query("select count(c) from Contact c join c.groupIds g where g = ?1")
	long countByGroupId(Long groupId);

	/**
	 * Uses the stored companyId and the embedded owner type, for example USER for personal books.
	 */
	@Query("select count(c) from Contact c where c.companyId = ?1 and c.owner.ownerType = ?2")
	long countByCompanyIdAndOwnerType(Long companyId, ContactBookOwner.OwnerType ownerType);
}
