package com.evladex.go.board.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user or a department (all its members) holding a board: masters manage it; members may read
 * and write it (a company board with members is open to them only); viewers may read it.
 */
@Entity
@Table(name = "go_board_owners")
@Getter
@Setter
@NoArgsConstructor
public class BoardOwner {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long boardId;

	@Enumerated(EnumType.STRING)
	private OwnerShip ownerShip;

	@Enumerated(EnumType.STRING)
	private OwnerType ownerType;

	/** The user's or the department's id. */
	private Long ownerId;

	public BoardOwner(Long boardId, OwnerShip ownerShip, OwnerType ownerType, Long ownerId) {
		this.boardId = boardId;
		this.ownerShip = ownerShip;
		this.ownerType = ownerType;
		this.ownerId = ownerId;
	}

	public enum OwnerShip {
		MASTER, MEMBER, VIEWER
	}

	public enum OwnerType {
		USER, DEPARTMENT
	}
}
