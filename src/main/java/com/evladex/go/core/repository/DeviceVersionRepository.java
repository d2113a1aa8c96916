/*
 * Reads app version records of one device type, either as a whole list or paged.
 */
package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.core.domain.DeviceVersion;
import com.evladex.go.core.domain.DeviceVersion.DeviceType;

public interface DeviceVersionRepository extends JpaRepository<DeviceVersion, Long> {

	List<DeviceVersion> findByDeviceType(DeviceType deviceType);

	Page<DeviceVersion> findByDeviceType(DeviceType deviceType, Pageable pageable);
}
