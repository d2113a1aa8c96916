/*
 * Maps one row of go_notis; the index on receiver_id and createdAt suits queries that filter by
 * receiver and order by creation time.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notification to one user. It is new until the user has looked at the list (checked), and
 * unread until opened (readAt).
 */
@Entity
@Table(name = "go_notis", indexes = @Index(name = "ix_notis_receiver", columnList = "receiver_id,createdAt"))
@Getter
@Setter
@NoArgsConstructor
public class Noti {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "receiver_id", nullable = false)
	private Long receiverId;

	@Column(name = "company_id")
	private Long companyId;

	@Column(name = "sender_id")
	private Long senderId;

	private String senderName;

	/**
	 * Category and event are both required and stored by constant name; NotiEvent.getCategory
	 * gives an event's own category, while this class sets the two independently.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "noti_category", nullable = false)
	private NotiCategory notiCategory;

	@Enumerated(EnumType.STRING)
	@Column(name = "noti_event", nullable = false)
	private NotiEvent notiEvent;

	@Column(name = "noti_message", length = 2000)
	private String notiMessage;

	@Column(length = 2000)
	private String linkUrl;

	/**
	 * Starts false; checked and readAt are separate, so a notification can be checked yet unread.
	 */
	private boolean checked;

	private Date readAt;

	private Date createdAt = new Date();

	/**
	 * Derived from readAt rather than stored: there is no read column, and setting readAt back to
	 * null makes the notification unread again.
	 */
	public boolean isRead() {
		return readAt != null;
	}
}
