/*
 * Spring Data JPA repository of applets. It pages through applets flagged deleted before a date in
 * id order, lists a company's live applets, and lists its templates of one type.
 */
package com.evladex.go.works.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.works.domain.Applet;

public interface AppletRepository extends JpaRepository<Applet, Long> {

	/**
	 * Ascending ids with a Pageable let a caller take old deleted applets in batches.
	 */
	List<Applet> findByDeletedTrueAndDeletedAtBeforeOrderByIdAsc(Date date, Pageable pageable);

	/** The company's applets (templateType null) or templates of a type. */
	List<Applet> findByCompanyIdAndDeletedFalseAndTemplateTypeIsNullOrderByIdAsc(Long companyId);

	/**
	 * Unlike the query above, this one does not filter on the deleted flag.
	 */
	List<Applet> findByCompanyIdAndTemplateTypeOrderByIdAsc(Long companyId, String templateType);
}
