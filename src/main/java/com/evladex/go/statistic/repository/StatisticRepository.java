/*
 * Holds daily per-company statistics and counts users for them; StatisticService deletes a day's
 * rows, counts each company's users, then saves fresh rows.
 */
package com.evladex.go.statistic.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.User;
import com.evladex.go.statistic.domain.Statistic;

public interface StatisticRepository extends JpaRepository<Statistic, Long> {

	List<Statistic> findByStatDateOrderByCompanyIdAsc(String statDate);

	/**
	 * yyyyMMdd strings sort like the days they name, so string order is day order.
	 */
	List<Statistic> findAllByOrderByStatDateAsc();

	/**
	 * Bulk delete that needs the caller's write transaction; clearing the day first keeps one row
	 * per company when a day is taken twice.
	 */
	@Modifying
	@Query("delete from Statistic s where s.statDate = :statDate")
	void deleteByStatDate(@Param("statDate") String statDate);

	/**
	 * Counts users in any status except the one given.
	 */
	@Query("select count(u) from User u where u.companyId = :companyId and u.status <> :deleted")
	long countUsers(@Param("companyId") Long companyId, @Param("deleted") User.Status deleted);

	/**
	 * Users whose lastLoginedAt is null are never counted, since a comparison with null is not
	 * true.
	 */
	@Query("select count(u) from User u where u.companyId = :companyId and u.status <> :deleted and u.lastLoginedAt >= :since")
	long countUsersSignedInSince(@Param("companyId") Long companyId, @Param("deleted") User.Status deleted, @Param("since") Date since);
}
