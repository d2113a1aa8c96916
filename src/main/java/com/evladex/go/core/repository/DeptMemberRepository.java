/*
 * Reads department memberships and, through them, users. Membership lookups go by user, department
 * or duty. The user queries filter by account status and by a like pattern on lowercased name,
 * email or position, so the pattern must be lowercase and carry its own wildcards. Some queries
 * join to departments to ignore deleted ones, and each paged query has a count query with the same
 * conditions.
 */
package com.evladex.go.core.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.core.domain.DeptMember;
import com.evladex.go.core.domain.User;

public interface DeptMemberRepository extends JpaRepository<DeptMember, Long> {

	/**
	 * Every membership of the user, in deleted departments too.
	 */
	List<DeptMember> findByUserId(Long userId);

	/**
	 * The memberships of many users, fetched in one query.
	 */
	List<DeptMember> findByUserIdIn(Collection<Long> userIds);

	List<DeptMember> findByDeptId(Long deptId);

	/**
	 * The memberships that hold the given duty.
	 */
	List<DeptMember> findByDutyId(Long dutyId);

	/**
	 * The membership of one user in one department, or null. A second row for the same pair would
	 * make the call fail.
	 */
	DeptMember findByDeptIdAndUserId(Long deptId, Long userId);

	/** The memberships of a user in departments not deleted. */
	@Query("select m from DeptMember m join m.department d where m.userId = ?1 and d.deleted = false order by m.representative desc, d.sortOrder, d.name")
	List<DeptMember> findLiveByUserId(Long userId);

	/** The members of a department whose accounts have one of the given states. */
	@Query(value = "select m from DeptMember m join m.user u where m.deptId = ?1 and u.status in ?2",
			countQuery = "select count(m) from DeptMember m join m.user u where m.deptId = ?1 and u.status in ?2")
	Page<DeptMember> findByDeptIdAndUserStatus(Long deptId, Collection<User.Status> statuses, Pageable pageable);

	/**
	 * Like the paged status query, but over several departments and unpaged. A user in two listed
	 * departments appears once per membership, and the order comes only from sort.
	 */
	@Query("select m from DeptMember m join m.user u where m.deptId in ?1 and u.status in ?2")
	List<DeptMember> findByDeptIdsAndUserStatus(Collection<Long> deptIds, Collection<User.Status> statuses, Sort sort);

	/**
	 * Counts the same rows that findByDeptIdAndUserStatus pages, so it gives that list's total.
	 */
	@Query("select count(m) from DeptMember m join m.user u where m.deptId = ?1 and u.status in ?2")
	long countByDeptIdAndUserStatus(Long deptId, Collection<User.Status> statuses);

	/** Users of the given departments, each once, whose name, email or position holds the pattern. */
	@Query(value = "select u from User u where u.status in ?2 and exists (select m.id from DeptMember m where m.userId = u.id and m.deptId in ?1)"
			+ " and (lower(u.name) like ?3 or lower(u.email) like ?3 or lower(u.position) like ?3)",
			countQuery = "select count(u) from User u where u.status in ?2 and exists (select m.id from DeptMember m where m.userId = u.id and m.deptId in ?1)"
			+ " and (lower(u.name) like ?3 or lower(u.email) like ?3 or lower(u.position) like ?3)")
	Page<User> findUsersInDepts(Collection<Long> deptIds, Collection<User.Status> statuses, String pattern, Pageable pageable);

	/** Users of the given companies whose name, email or position holds the pattern. */
	@Query(value = "select u from User u where u.companyId in ?1 and u.status in ?2"
			+ " and (lower(u.name) like ?3 or lower(u.email) like ?3 or lower(u.position) like ?3)",
			countQuery = "select count(u) from User u where u.companyId in ?1 and u.status in ?2"
			+ " and (lower(u.name) like ?3 or lower(u.email) like ?3 or lower(u.position) like ?3)")
	Page<User> findUsersInCompanies(Collection<Long> companyIds, Collection<User.Status> statuses, String pattern, Pageable pageable);

	/**
	 * Unpaged and with no name pattern, ordered by user name.
	 */
	@Query("select u from User u where u.companyId in ?1 and u.status in ?2 order by u.name")
	List<User> findUsersInCompanies(Collection<Long> companyIds, Collection<User.Status> statuses);

	/**
	 * Ids that are not found or have another status are left out, so the list can be shorter than
	 * userIds.
	 */
	@Query("select u from User u where u.id in ?1 and u.status in ?2 order by u.name")
	List<User> findUsersByIds(Collection<Long> userIds, Collection<User.Status> statuses);

	/** Users of a company who belong to no department (not deleted). */
	@Query("select u from User u where u.companyId = ?1 and u.status in ?2 and not exists"
			+ " (select m.id from DeptMember m join m.department d where m.userId = u.id and d.deleted = false) order by u.name")
	List<User> findUsersWithoutDept(Long companyId, Collection<User.Status> statuses);

	/**
	 * Same conditions as findUsersWithoutDept. A user whose only departments are deleted counts as
	 * having none.
	 */
	@Query("select count(u) from User u where u.companyId = ?1 and u.status in ?2 and not exists"
			+ " (select m.id from DeptMember m join m.department d where m.userId = u.id and d.deleted = false)")
	long countUsersWithoutDept(Long companyId, Collection<User.Status> statuses);
}
