package com.evladex.go.appr.domain;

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
 * A comment on a document; a reply names the comment it answers as its thread.
 */
@Entity
@Table(name = "go_appr_comments")
@Getter
@Setter
@NoArgsConstructor
public class ApprComment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long documentId;

	private Long thread;

	private Long writerId;

	@Column(length = 4000)
	private String content;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
