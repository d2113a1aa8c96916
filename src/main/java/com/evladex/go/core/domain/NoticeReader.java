/*
 * Maps one row of go_notice_readers; the unique constraint on notice and user keeps one row per
 * pair, so inserting a second for the same user and notice fails and createdAt keeps the first
 * showing.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user who was shown a notice, and when first.
 */
@Entity
@Table(name = "go_notice_readers", uniqueConstraints = @UniqueConstraint(columnNames = { "notice_id", "user_id" }))
@Getter
@Setter
@NoArgsConstructor
public class NoticeReader {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "notice_id", nullable = false)
	private Long noticeId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private Date createdAt = new Date();

	// Sets both required ids; createdAt takes the time of construction from its initializer.
	public NoticeReader(Long noticeId, Long userId) {
		this.noticeId = noticeId;
		this.userId = userId;
	}
}
