/*
 * Maps a row of go_docs_readers; the repository looks a row up by the pair of document and user.
 */
package com.evladex.go.docs.domain;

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
 * A user who read a document, when he read it last.
 */
@Entity
@Table(name = "go_docs_readers")
@Getter
@Setter
@NoArgsConstructor
public class DocsReader {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * This is the document rather than a version, so reading any version counts for the whole
	 * document.
	 */
	private Long docsInfoId;

	private Long userId;

	private Date updatedAt = new Date();
}
