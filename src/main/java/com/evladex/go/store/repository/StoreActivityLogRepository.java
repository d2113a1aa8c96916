/*
 * Plain CRUD access to store activity log rows by generated id.
 */
package com.evladex.go.store.repository;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.store.domain.StoreActivityLog;

public interface StoreActivityLogRepository extends JpaRepository<StoreActivityLog, Long> {
}
