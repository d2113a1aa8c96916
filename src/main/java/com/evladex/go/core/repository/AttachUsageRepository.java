package com.evladex.go.core.repository;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.Repository;

import com.evladex.go.core.domain.AttachFile;

/**
 * How much attached files take, by the app (owner type) that holds them.
 */
public interface AttachUsageRepository extends Repository<AttachFile, Long> {

	/** Rows of owner type and total size of the attachments made by users of the company. */
	@Query("select a.ownerType, sum(a.size) from AttachFile a, User u where a.creatorId = u.id and u.companyId = ?1 group by a.ownerType")
	List<Object[]> sumSizeByOwnerType(Long companyId);

	/** The attachments made by users of the company. */
	@Query("select a from AttachFile a, User u where a.creatorId = u.id and u.companyId = ?1")
	List<AttachFile> findByCreatorCompanyId(Long companyId);
}
