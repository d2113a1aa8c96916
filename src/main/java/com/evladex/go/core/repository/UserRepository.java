/*
 * Looks up users by login id, email, employee number, role and company, and serves paged searches,
 * changes since a revision, and birthday listings. The findFirst lookups return one row when
 * several match, while the plain single-result lookups fail when more than one matches. The search
 * query lowers the columns but not the pattern, so callers pass a lower-case pattern with its own
 * wildcards, such as "%kim%".
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

import com.evladex.go.core.domain.User;

public interface UserRepository extends JpaRepository<User, Long> {

	/**
	 * Fails when more than one user matches the pair, so a login id must be unique within a
	 * company.
	 */
	User findByLoginIdAndCompanyId(String loginId, Long companyId);

	/**
	 * Returns the users of every company that share the login id.
	 */
	List<User> findByLoginId(String loginId);

	User findFirstByEmail(String email);

	/**
	 * Matches the role as a substring of the stored roles text, with results ordered by id.
	 */
	List<User> findByRolesContainingOrderByIdAsc(String role);

	User findFirstByCompanyIdAndEmployeeNumber(Long companyId, String employeeNumber);

	/**
	 * Compares the email ignoring case and stays within the company; returns null when nothing
	 * matches.
	 */
	User findFirstByCompanyIdAndEmailIgnoreCase(Long companyId, String email);

	/**
	 * Returns users in any of the given companies whose status is one of the given statuses.
	 */
	List<User> findByCompanyIdInAndStatusIn(Collection<Long> companyIds, Collection<User.Status> statuses);

	List<User> findByIdInAndStatusIn(Collection<Long> ids, Collection<User.Status> statuses);

	/** Users of the companies whose name, login id, email, employee number or position holds the keyword. */
	@Query("select u from User u where u.companyId in :companyIds and u.status in :statuses and (lower(u.name) like :pattern"
			+ " or lower(u.loginId) like :pattern or lower(u.email) like :pattern or lower(u.employeeNumber) like :pattern"
			+ " or lower(u.position) like :pattern) order by u.name asc, u.id asc")
	Page<User> search(@Param("companyIds") Collection<Long> companyIds, @Param("statuses") Collection<User.Status> statuses,
			@Param("pattern") String pattern, Pageable pageable);

	/**
	 * Counts the company's users whose status is one of the given statuses.
	 */
	long countByCompanyIdAndStatusIn(Long companyId, Collection<User.Status> statuses);

	Page<User> findByCompanyIdIn(Collection<Long> companyIds, Pageable pageable);

	/** Users changed (or created) after the revision date. */
	@Query(value = "select u from User u where u.companyId in :companyIds and coalesce(u.updatedAt, u.createdAt) > :revision",
			countQuery = "select count(u) from User u where u.companyId in :companyIds and coalesce(u.updatedAt, u.createdAt) > :revision")
	Page<User> findChanged(@Param("companyIds") Collection<Long> companyIds, @Param("revision") Date revision, Pageable pageable);

	/** Active users of the company born in the month (1-12), and on the day when day is not 0. */
	@Query(value = "select u from User u where u.companyId = :companyId and u.status in :statuses and u.birthday is not null"
			+ " and month(u.birthday) = :month and (:day = 0 or day(u.birthday) = :day) order by day(u.birthday) asc, u.name asc",
			countQuery = "select count(u) from User u where u.companyId = :companyId and u.status in :statuses and u.birthday is not null"
			+ " and month(u.birthday) = :month and (:day = 0 or day(u.birthday) = :day)")
	Page<User> findBirthdays(@Param("companyId") Long companyId, @Param("statuses") Collection<User.Status> statuses,
			@Param("month") int month, @Param("day") int day, Pageable pageable);

	/**
	 * Returns the company's users whose employee number equals the value ignoring case, skipping
	 * users in the given status.
	 */
	List<User> findByCompanyIdAndEmployeeNumberIgnoreCaseAndStatusNot(Long companyId, String employeeNumber, User.Status status);

	/**
	 * A sorted full list of the company's users, with the given status left out; the paged
	 * overload below applies the same filter.
	 */
	List<User> findByCompanyIdAndStatusNot(Long companyId, User.Status status, org.springframework.data.domain.Sort sort);

	/**
	 * Unlike findFirstByEmail, this compares ignoring case, across all companies.
	 */
	User findFirstByEmailIgnoreCase(String email);

	Page<User> findByCompanyIdAndStatusNot(Long companyId, User.Status status, Pageable pageable);
}
