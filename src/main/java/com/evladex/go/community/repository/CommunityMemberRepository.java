/*
 * Spring Data repository of community memberships. Spring builds each query from the method's
 * name, except the name search, which joins each membership to its User by id.
 */
package com.evladex.go.community.repository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.community.domain.CommunityMember;
import com.evladex.go.community.domain.CommunityMember.CommunityMemberStatus;

public interface CommunityMemberRepository extends JpaRepository<CommunityMember, Long> {

	/**
	 * Null when the pair has no row; callers read null as "not a member".
	 */
	CommunityMember findByCommunityIdAndUserId(Long communityId, Long userId);

	/**
	 * The user's rows in any state, with the id breaking sortOrder ties; the list's size becomes a
	 * new row's sortOrder.
	 */
	List<CommunityMember> findByUserIdOrderBySortOrderAscIdAsc(Long userId);

	List<CommunityMember> findByCommunityIdOrderByIdAsc(Long communityId);

	/** The members in the state whose name is like the pattern. */
	@Query("select m from CommunityMember m, User u where u.id = m.userId and m.communityId = ?1 and m.status = ?2 and lower(u.name) like ?3")
	Page<CommunityMember> findByCommunityIdAndStatusAndUserName(Long communityId, CommunityMemberStatus status, String namePattern, Pageable pageable);
}
