/*
 * Spring Data JPA access to a board's post headers, listed in sortOrder and deleted in bulk by
 * board ids.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.PostHeader;

public interface PostHeaderRepository extends JpaRepository<PostHeader, Long> {

	List<PostHeader> findByBoardIdOrderBySortOrderAsc(Long boardId);

	void deleteByBoardIdIn(Collection<Long> boardIds);
}
