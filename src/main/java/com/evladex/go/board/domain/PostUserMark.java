package com.evladex.go.board.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's mark on a post or a board: a post recommended or read, a board subscribed to or kept
 * among the favourites (in sortOrder).
 */
@Entity
@Table(name = "go_board_user_marks", uniqueConstraints = @UniqueConstraint(columnNames = { "kind", "targetId", "userId" }))
@Getter
@Setter
@NoArgsConstructor
public class PostUserMark {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	private Kind kind;

	/** The post's or the board's id. */
	private Long targetId;

	private Long userId;

	private int sortOrder;

	private Date createdAt = new Date();

	public PostUserMark(Kind kind, Long targetId, Long userId) {
		this.kind = kind;
		this.targetId = targetId;
		this.userId = userId;
	}

	public enum Kind {
		RECOMMEND, READ, SUBSCRIBE, FAVORITE
	}
}
