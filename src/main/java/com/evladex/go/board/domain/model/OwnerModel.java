package com.evladex.go.board.domain.model;

import com.evladex.go.board.domain.BoardOwner;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A board's owner: a user or a department, as master, member or viewer (BoardOwner).
 */
@Getter
@Setter
@NoArgsConstructor
public class OwnerModel {

	private Long id;

	private BoardOwner.OwnerShip ownerShip;

	private BoardOwner.OwnerType ownerType;

	private Long ownerId;

	private String name;

	private String email;

	private String position;
}
