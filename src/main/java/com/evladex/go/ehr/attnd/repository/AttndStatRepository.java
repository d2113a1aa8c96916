/*
 * Keeps the counted statistics; its bulk deletes return the number of rows removed and, being
 * modifying queries, need a running transaction.
 */
package com.evladex.go.ehr.attnd.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.ehr.attnd.domain.AttndStat;

public interface AttndStatRepository extends JpaRepository<AttndStat, Long> {

	/**
	 * Removes the rows of every company for the type and base date.
	 */
	@Modifying
	@Query("delete from AttndStat s where s.statType = ?1 and s.baseDate = ?2")
	int deleteByStatTypeAndBaseDate(AttndStat.StatType statType, String baseDate);

	@Modifying
	@Query("delete from AttndStat s where s.companyId = ?1 and s.statType = ?2 and s.baseDate = ?3")
	int deleteByCompanyIdAndStatTypeAndBaseDate(Long companyId, AttndStat.StatType statType, String baseDate);
}
