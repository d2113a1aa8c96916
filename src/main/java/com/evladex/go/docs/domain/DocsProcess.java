/*
 * Records one decision as a row of go_docs_processes, tied to a single version by docsId. A
 * version can gather several rows, and the latest of a status is the one with the highest id.
 */
package com.evladex.go.docs.domain;

import java.util.Date;

import javax.persistence.Column;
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
 * An approver's decision on a waiting document version, a rejection with its reason.
 */
@Entity
@Table(name = "go_docs_processes")
@Getter
@Setter
@NoArgsConstructor
public class DocsProcess {

	public enum ProcessStatus {
		APPROVED, REJECTED
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The id of the Docs version decided on, not its docsInfoId.
	 */
	private Long docsId;

	@Enumerated(EnumType.STRING)
	private ProcessStatus status;

	private Long actorId;

	/**
	 * The column length caps a rejection reason at 4000 characters.
	 */
	@Column(length = 4000)
	private String reason;

	private Date createdAt = new Date();
}
