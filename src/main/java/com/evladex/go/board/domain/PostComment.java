/*
 * Maps a row of go_board_post_comments through JPA; the database assigns the id on insert, and
 * both timestamps default to the moment the object is constructed.
 */
package com.evladex.go.board.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment on a post, or a reply to one (parentId).
 */
@Entity
@Table(name = "go_board_post_comments")
@Getter
@Setter
@NoArgsConstructor
public class PostComment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long postId;

	private Long parentId;

	/**
	 * The column holds at most 4000 characters.
	 */
	@Column(length = 4000)
	private String content;

	private Long writerId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
