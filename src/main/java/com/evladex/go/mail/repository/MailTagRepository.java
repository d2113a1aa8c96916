/*
 * Spring Data access to MailTag rows keyed by email, not by user id; findByIdAndEmail gives null
 * when the id sits under another email.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailTag;

public interface MailTagRepository extends JpaRepository<MailTag, Integer> {

	List<MailTag> findByEmailOrderById(String email);
	MailTag findByIdAndEmail(Integer id, String email);
}
