/*
 * Spring Data JPA access to per-user marks (RECOMMEND among their kinds) on a target id: one
 * user's mark, a page of a target's marks, a user's marks in sortOrder, and bulk deletion by kinds
 * and targets.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.PostUserMark;

public interface PostUserMarkRepository extends JpaRepository<PostUserMark, Long> {

	/**
	 * Returns null when the user has no such mark; BoardService treats any non-null result as the
	 * user having recommended the post.
	 */
	PostUserMark findByKindAndTargetIdAndUserId(PostUserMark.Kind kind, Long targetId, Long userId);

	Page<PostUserMark> findByKindAndTargetId(PostUserMark.Kind kind, Long targetId, Pageable pageable);

	List<PostUserMark> findByKindAndUserIdOrderBySortOrderAscIdAsc(PostUserMark.Kind kind, Long userId);

	void deleteByKindInAndTargetIdIn(Collection<PostUserMark.Kind> kinds, Collection<Long> targetIds);
}
