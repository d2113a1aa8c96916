/*
 * Spring Data access to a user's WcfPop3 rows by id, or the first with the given pop3Host and
 * pop3Id, null when none matches.
 */
package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.mail.domain.WcfPop3;

public interface WcfPop3Repository extends JpaRepository<WcfPop3, Long> {

	List<WcfPop3> findByUserIdOrderById(Long userId);
	WcfPop3 findFirstByUserIdAndPop3HostAndPop3Id(Long userId, String pop3Host, String pop3Id);
}
