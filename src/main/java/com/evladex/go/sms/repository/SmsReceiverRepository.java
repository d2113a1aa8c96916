/*
 * Finds receiver rows by message id, for paged listing, the delivery refresh and the per-state
 * counts.
 */
package com.evladex.go.sms.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.sms.domain.SmsReceiver;

public interface SmsReceiverRepository extends JpaRepository<SmsReceiver, Long> {

	Page<SmsReceiver> findByMessageId(Long messageId, Pageable pageable);

	/**
	 * Called with WAITING to pick the receivers that still need a report.
	 */
	List<SmsReceiver> findByMessageIdAndStatus(Long messageId, SmsReceiver.Status status);

	long countByMessageIdAndStatus(Long messageId, SmsReceiver.Status status);

	long countByMessageId(Long messageId);
}
