package com.evladex.go.appr.domain;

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
 * An action on a document (drafting, an approver's act, a change, a read, a reception...); one
 * that changed the body keeps the title and body it left, as a version.
 */
@Entity
@Table(name = "go_appr_doc_histories")
@Getter
@Setter
@NoArgsConstructor
public class ApprDocHistory {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long documentId;

	private Long actorId;

	private String action;

	@Column(length = 4000)
	private String comment;

	private String title;

	@Lob
	private String content;

	private Date createdAt = new Date();
}
