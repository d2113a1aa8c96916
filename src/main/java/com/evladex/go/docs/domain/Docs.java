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
 * A version of a document. The versions of one document share its docsInfoId (the id of its
 * first version) and its folder; readers and comments belong to the document.
 */
@Entity
@Table(name = "go_docs")
@Getter
@Setter
@NoArgsConstructor
public class Docs {

	public enum Status {
		/** Saved by its writer, not submitted. */
		TEMPSAVE,
		/** Waiting for an approver of its folder. */
		WAITING,
		REJECTED,
		/** Registered: the library shows it. */
		COMPLETE
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long docsInfoId;

	private Long folderId;

	private Long companyId;

	private int version;

	private String title;

	@Column(length = 20000)
	private String content;

	@Enumerated(EnumType.STRING)
	private Status status;

	private Long creatorId;

	private Date requestDate;

	private Date completeDate;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
