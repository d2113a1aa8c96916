/*
 * Spring Data JPA repository of applet documents. It looks documents up by a list of ids, counts
 * them per applet, picks those to index by creation time through a JPQL query, and deletes them by
 * applet.
 */
package com.evladex.go.works.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.works.domain.AppletDoc;

public interface AppletDocRepository extends JpaRepository<AppletDoc, Long> {

	/**
	 * Ids with no row are simply absent from the result, so the list can be shorter than the ids
	 * passed in.
	 */
	List<AppletDoc> findByIdIn(List<Long> ids);

	long countByAppletId(Long appletId);

	/** The documents of the applet (of all applets when null) created within from and to. */
	@Query("select d from AppletDoc d where (:appletId is null or d.appletId = :appletId) and d.createdAt between :from and :to order by d.id")
	List<AppletDoc> findToIndex(@Param("appletId") Long appletId, @Param("from") Date from, @Param("to") Date to, Pageable pageable);

	/**
	 * Removes the documents of several applets in one call, matching on their applet ids.
	 */
	void deleteByAppletIdIn(List<Long> appletIds);
}
