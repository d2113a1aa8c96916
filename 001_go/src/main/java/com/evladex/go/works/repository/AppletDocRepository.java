package com.evladex.go.works.repository;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.works.domain.AppletDoc;

public interface AppletDocRepository extends JpaRepository<AppletDoc, Long> {

	List<AppletDoc> findByIdIn(List<Long> ids);

	List<AppletDoc> findByCreatedAtBetweenOrderByIdAsc(Date from, Date to, Pageable pageable);

	void deleteByAppletIdIn(List<Long> appletIds);
}
