/*
 * Maps a row of go_docs_comments. A comment hangs on the whole document through docsInfoId rather
 * than on one version.
 */
package com.evladex.go.docs.domain;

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
 * A comment on a document; a reply names the comment its thread starts with.
 */
@Entity
@Table(name = "go_docs_comments")
@Getter
@Setter
@NoArgsConstructor
public class DocsComment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long docsInfoId;

	/**
	 * The id of the comment that starts the thread; DocsCommentRepository.findByThread collects a
	 * thread by this value.
	 */
	private Long thread;

	private Long creatorId;

	@Column(length = 4000)
	private String content;

	/**
	 * Both timestamps are set when the object is built; updatedAt changes only when a caller sets
	 * it.
	 */
	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
