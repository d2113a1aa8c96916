/*
 * Stores sent messages; JpaSpecificationExecutor supports the filtered, paged listing of a
 * sender's messages.
 */
package com.evladex.go.sms.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

import com.evladex.go.sms.domain.SmsMessage;

public interface SmsMessageRepository extends JpaRepository<SmsMessage, Long>, JpaSpecificationExecutor<SmsMessage> {

	/**
	 * A soft-deleted message is treated as absent.
	 */
	SmsMessage findByIdAndDeletedFalse(Long id);
}
