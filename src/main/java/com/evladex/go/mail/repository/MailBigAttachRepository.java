/*
 * Spring Data access to a user's MailBigAttach rows: those not flagged deleted, by id, or those
 * tied to the given message uids.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.MailBigAttach;

public interface MailBigAttachRepository extends JpaRepository<MailBigAttach, Long> {

	List<MailBigAttach> findByUserIdAndDeletedFalseOrderById(Long userId);
	List<MailBigAttach> findByUserIdAndMessageUidIn(Long userId, List<String> messageUids);
}
