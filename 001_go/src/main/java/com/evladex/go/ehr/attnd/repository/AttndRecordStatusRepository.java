package com.evladex.go.ehr.attnd.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.ehr.attnd.domain.AttndRecordStatus;

public interface AttndRecordStatusRepository extends JpaRepository<AttndRecordStatus, Long> {
}
