package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A comment on something of a module (a report, a report series, a survey...), named by its owner
 * type and owner id, as attachments are. A reply names the comment that starts its thread.
 */
@Entity
@Table(name = "go_comments", indexes = @Index(name = "ix_comments_owner", columnList = "ownerType,ownerId"))
@Getter
@Setter
@NoArgsConstructor
public class Comment {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String ownerType;

	private Long ownerId;

	/** The comment that starts the thread this reply belongs to; null for such a comment. */
	private Long thread;

	@Column(length = 4000)
	private String content;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
