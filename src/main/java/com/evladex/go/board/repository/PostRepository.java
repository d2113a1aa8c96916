/*
 * Spring Data JPA queries for posts: pages over one or several boards, filtered by repImage being
 * set, by the notice flag, by a period or by a header, and unpaged lists by board, thread root,
 * ids or period.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.Post;

public interface PostRepository extends JpaRepository<Post, Long> {

	Page<Post> findByBoardIdIn(Collection<Long> boardIds, Pageable pageable);

	Page<Post> findByBoardIdInAndRepImageIsNotNull(Collection<Long> boardIds, Pageable pageable);

	Page<Post> findByBoardIdInAndNoticeTrue(Collection<Long> boardIds, Pageable pageable);

	/**
	 * JPQL BETWEEN is inclusive, so a post created exactly at from or to is included; the same
	 * holds for the other Between queries.
	 */
	Page<Post> findByBoardIdAndCreatedAtBetween(Long boardId, Date from, Date to, Pageable pageable);

	Page<Post> findByBoardIdAndHeaderId(Long boardId, Long headerId, Pageable pageable);

	List<Post> findByBoardIdAndCreatedAtBetween(Long boardId, Date from, Date to, Sort sort);

	List<Post> findByBoardId(Long boardId, Sort sort);

	List<Post> findByBoardIdIn(Collection<Long> boardIds);

	/**
	 * Returns every post sharing the thread root code, ordered by threadCode.
	 */
	List<Post> findByThreadRootCodeOrderByThreadCodeAsc(Long threadRootCode);

	List<Post> findByIdIn(Collection<Long> ids);

	/**
	 * The Pageable only limits and offsets the list, which is ordered by id, so successive pages
	 * step through the period's posts by id.
	 */
	List<Post> findByCreatedAtBetweenOrderByIdAsc(Date from, Date to, Pageable pageable);

	List<Post> findByCompanyIdAndCreatedAtBetweenOrderByIdAsc(Long companyId, Date from, Date to, Pageable pageable);
}
