/*
 * Spring Data JPA queries for boards by ids and status, department, community or company; each
 * query's SQL is derived from its method name, except findCompanyBoards.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;

import com.evladex.go.board.domain.Board;

public interface BoardRepository extends JpaRepository<Board, Long> {

	List<Board> findByIdInAndStatus(Collection<Long> ids, Board.Status status);

	List<Board> findByDeptIdIn(Collection<Long> deptIds);

	List<Board> findByCommunityIdIn(Collection<Long> communityIds);

	/**
	 * Unlike findCompanyBoards, this also returns the company's boards that have a department or
	 * community id set.
	 */
	List<Board> findByCompanyId(Long companyId);

	/** The company's own boards (of no department or community). */
	@Query("select b from Board b where b.companyId = ?1 and b.deptId is null and b.communityId is null order by b.id")
	List<Board> findCompanyBoards(Long companyId);
}
