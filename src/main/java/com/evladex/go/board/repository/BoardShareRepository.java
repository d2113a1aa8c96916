/*
 * Spring Data JPA access to board shares, the rows that open a company's board to its company
 * group; read by group or board, deleted by boards.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.BoardShare;

public interface BoardShareRepository extends JpaRepository<BoardShare, Long> {

	List<BoardShare> findByCompanyGroupIdOrderByIdAsc(Long companyGroupId);

	List<BoardShare> findByBoardId(Long boardId);

	void deleteByBoardIdIn(Collection<Long> boardIds);
}
