/*
 * Spring Data JPA access to board tree nodes; a scope string names one tree, and its nodes are
 * read in sortOrder, with ties broken by id.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.BoardTreeNode;

public interface BoardTreeNodeRepository extends JpaRepository<BoardTreeNode, Long> {

	List<BoardTreeNode> findByScopeOrderBySortOrderAscIdAsc(String scope);

	BoardTreeNode findFirstByBoardId(Long boardId);

	void deleteByBoardIdIn(Collection<Long> boardIds);
}
