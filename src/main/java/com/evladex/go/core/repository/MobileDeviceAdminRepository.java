package com.evladex.go.core.repository;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.MobileDeviceAllow;
import com.evladex.go.core.domain.UserMobileDevice;

/**
 * Mobile devices as a company's admin reads them: the devices' requests to use an account (by
 * specification) and the registered devices with their users.
 */
public interface MobileDeviceAdminRepository extends JpaRepository<MobileDeviceAllow, Long>, JpaSpecificationExecutor<MobileDeviceAllow> {

	/**
	 * The company's registered devices whose user name (field "userName"), name, model or OS
	 * holds the pattern (all when pattern is null); the sort may name d.* or u.name.
	 */
	@Query(value = "select d from UserMobileDevice d join User u on u.id = d.userId where d.companyId = :companyId and (:pattern is null"
			+ " or (:field = 'userName' and lower(u.name) like :pattern) or (:field = 'name' and lower(d.name) like :pattern)"
			+ " or (:field = 'deviceModel' and lower(d.deviceModel) like :pattern) or (:field = 'osType' and lower(d.osType) like :pattern))",
			countQuery = "select count(d) from UserMobileDevice d join User u on u.id = d.userId where d.companyId = :companyId and (:pattern is null"
			+ " or (:field = 'userName' and lower(u.name) like :pattern) or (:field = 'name' and lower(d.name) like :pattern)"
			+ " or (:field = 'deviceModel' and lower(d.deviceModel) like :pattern) or (:field = 'osType' and lower(d.osType) like :pattern))")
	Page<UserMobileDevice> findRegistered(@Param("companyId") Long companyId, @Param("field") String field, @Param("pattern") String pattern,
			Pageable pageable);
}
