/*
 * Spring Data access to MailAliasMember rows, found from either side of the link: by aliasId or by
 * childAliasId.
 */
package com.evladex.go.mail.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailAliasMember;

public interface MailAliasMemberRepository extends JpaRepository<MailAliasMember, Long> {

	List<MailAliasMember> findByAliasId(Long aliasId);

	List<MailAliasMember> findByChildAliasId(Long childAliasId);

	/**
	 * Single result: no match gives null, and more than one match makes Spring Data throw.
	 */
	MailAliasMember findByAliasIdAndChildAliasId(Long aliasId, Long childAliasId);

	long countByAliasId(Long aliasId);

	List<MailAliasMember> findByAliasIdIn(Collection<Long> aliasIds);
}
