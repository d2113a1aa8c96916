/*
 * Spring Data JPA reads and deletes the rows that tie a board to its owners, by board or by owners
 * of one type, and in bulk by boards.
 */
package com.evladex.go.board.repository;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;

import com.evladex.go.board.domain.BoardOwner;

public interface BoardOwnerRepository extends JpaRepository<BoardOwner, Long> {

	List<BoardOwner> findByBoardIdOrderByIdAsc(Long boardId);

	List<BoardOwner> findByOwnerTypeAndOwnerIdIn(BoardOwner.OwnerType ownerType, Collection<Long> ownerIds);

	void deleteByBoardIdIn(Collection<Long> boardIds);
}
