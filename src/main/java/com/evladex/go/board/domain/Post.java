package com.evladex.go.board.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A post of a board. Replies share their thread's root (threadRootCode, the root's id) and are
 * ordered in it by threadCode, the path of four-digit steps from the root.
 */
@Entity
@Table(name = "go_board_posts")
@Getter
@Setter
@NoArgsConstructor
public class Post {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long boardId;

	private Long companyId;

	private Long headerId;

	private String title;

	@Lob
	private String content;

	private Long writerId;

	/** A notice, kept above the other posts. */
	private boolean notice;

	private Long sortCriteria;

	private Long threadRootCode;

	private String threadCode = "";

	private int depth;

	private int readCount;

	private int recommendCount;

	private int commentCount;

	/** The first image of the content, shown by photo views. */
	@Column(length = 2000)
	private String repImage;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
