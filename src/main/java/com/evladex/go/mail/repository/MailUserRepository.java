package com.evladex.go.mail.repository;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.User;

/**
 * Users read for their mail addresses.
 */
public interface MailUserRepository extends JpaRepository<User, Long> {

	long countByEmailEndingWithIgnoreCase(String suffix);

	User findFirstByEmailIgnoreCase(String email);

	/** The company's users (not deleted) whose address or name holds the pattern (lower case, with %), by name. */
	@Query("select u from User u where u.companyId = :companyId and u.status <> :deleted and (lower(u.email) like :pattern or lower(u.name) like :pattern)"
			+ " order by u.name")
	List<User> search(@Param("companyId") Long companyId, @Param("deleted") User.Status deleted, @Param("pattern") String pattern, Pageable pageable);
}
