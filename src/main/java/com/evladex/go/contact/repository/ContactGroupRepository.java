/*
 * Queries by owner match both embedded columns; ties in sortOrder are ordered by id.
 */
package com.evladex.go.contact.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.contact.domain.ContactBookOwner;
import com.evladex.go.contact.domain.ContactGroup;

public interface ContactGroupRepository extends JpaRepository<ContactGroup, Long> {

	List<ContactGroup> findByOwnerOrderBySortOrderAscIdAsc(ContactBookOwner owner);

	/**
	 * Only groups with no parent: a book's top-level folders.
	 */
	List<ContactGroup> findByOwnerAndParentIdIsNullOrderBySortOrderAscIdAsc(ContactBookOwner owner);

	List<ContactGroup> findByParentIdOrderBySortOrderAscIdAsc(Long parentId);

	/**
	 * Returns null when the book has no group of that name.
	 */
	ContactGroup findFirstByOwnerAndName(ContactBookOwner owner, String name);

	long countByOwner(ContactBookOwner owner);
}
