package com.evladex.go.board.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company board shared with the other companies of its company group.
 */
@Entity
@Table(name = "go_board_shares")
@Getter
@Setter
@NoArgsConstructor
public class BoardShare {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyGroupId;

	/** The board's company. */
	private Long companyId;

	private Long boardId;

	private Long creatorId;

	private Date createdAt = new Date();
}
