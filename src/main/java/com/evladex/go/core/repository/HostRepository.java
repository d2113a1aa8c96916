/*
 * Looks up hosts, whose key is a string: by host name ignoring case, or all of them in host name
 * order.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.Host;

public interface HostRepository extends JpaRepository<Host, String> {

	/**
	 * Takes the first match, so case variants of one name don't make the call fail.
	 */
	Host findFirstByHostNameIgnoreCase(String hostName);

	List<Host> findByHostNameIgnoreCase(String hostName);

	List<Host> findAllByOrderByHostNameAsc();
}
