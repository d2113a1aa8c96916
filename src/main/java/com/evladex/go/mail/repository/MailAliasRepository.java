package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.mail.domain.MailAlias;

public interface MailAliasRepository extends JpaRepository<MailAlias, Long> {

	MailAlias findByEmailIgnoreCase(String email);

	List<MailAlias> findByCompanyIdOrderByEmailAsc(Long companyId);

	/** The company's aliases whose address or name holds the pattern (lower case, with %). */
	@Query("select a from MailAlias a where a.companyId = :companyId and (lower(a.email) like :pattern or lower(a.name) like :pattern)")
	Page<MailAlias> search(@Param("companyId") Long companyId, @Param("pattern") String pattern, Pageable pageable);

	/** The company's aliases whose address holds the pattern. */
	@Query("select a from MailAlias a where a.companyId = :companyId and lower(a.email) like :pattern")
	Page<MailAlias> searchByEmail(@Param("companyId") Long companyId, @Param("pattern") String pattern, Pageable pageable);

	/** The company's aliases whose name holds the pattern. */
	@Query("select a from MailAlias a where a.companyId = :companyId and lower(a.name) like :pattern")
	Page<MailAlias> searchByName(@Param("companyId") Long companyId, @Param("pattern") String pattern, Pageable pageable);

	/** Aliases of the company that are no alias's member. */
	@Query("select a from MailAlias a where a.companyId = :companyId and not exists"
			+ " (select m.id from MailAliasMember m where m.childAliasId = a.id) order by a.email asc")
	List<MailAlias> findRoots(@Param("companyId") Long companyId);

	long countByEmailEndingWithIgnoreCase(String suffix);
}
