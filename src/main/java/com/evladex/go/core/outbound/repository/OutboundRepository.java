/*
 * Stores outbound definitions: lists all of them by name, or finds one by its exact name.
 */
package com.evladex.go.core.outbound.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.outbound.domain.Outbound;

public interface OutboundRepository extends JpaRepository<Outbound, Long> {

	List<Outbound> findAllByOrderByNameAsc();

	Outbound findByName(String name);
}
