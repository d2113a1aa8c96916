package com.evladex.go.board.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A header (category) a post of the board may be filed under.
 */
@Entity
@Table(name = "go_board_post_headers")
@Getter
@Setter
@NoArgsConstructor
public class PostHeader {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long boardId;

	private String name;

	private int sortOrder;
}
