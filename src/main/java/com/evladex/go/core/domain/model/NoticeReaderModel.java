/*
 * Holds one reader of a notice, set at once through the four-argument constructor, whose order is
 * user id, name, login id, then the time.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user who was shown a notice, and when first.
 */
@Getter
@Setter
@NoArgsConstructor
public class NoticeReaderModel {

	private Long userId;
	private String name;
	private String loginId;
	private Date createdAt;

	public NoticeReaderModel(Long userId, String name, String loginId, Date createdAt) {
		this.userId = userId;
		this.name = name;
		this.loginId = loginId;
		this.createdAt = createdAt;
	}
}
