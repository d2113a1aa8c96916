/*
 * Lists the members recorded for one function menu.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.FunctionMenuMember;

public interface FunctionMenuMemberRepository extends JpaRepository<FunctionMenuMember, Long> {

	List<FunctionMenuMember> findByFunctionMenuId(Long functionMenuId);
}
