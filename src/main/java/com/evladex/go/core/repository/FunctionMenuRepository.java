/*
 * Finds a company's function menu by its name constant, or null if there is none.
 */
package com.evladex.go.core.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.FunctionMenu;

public interface FunctionMenuRepository extends JpaRepository<FunctionMenu, Long> {

	FunctionMenu findByCompanyIdAndMenuName(Long companyId, FunctionMenu.NAME menuName);
}
