/*
 * Flattens a LoginHistory record into an access log row, taking the user's name and the address
 * kind from the caller rather than from the history.
 */
package com.evladex.go.core.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.LoginHistory;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A sign-in attempt as the access log shows it.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserAccessLogModel {

	private Long id;
	private Long userId;
	private String loginId;
	private String userName;
	private String siteType;
	/** SUCCESS or FAIL. */
	private String loginEvent;
	private String clientType;
	private String ip;
	/** INTERNAL (a private or local address) or EXTERNAL. */
	private String accuracy;
	private Date createdAt;

	public UserAccessLogModel(LoginHistory history, String userName, String accuracy) {
		this.id = history.getId();
		this.userId = history.getUserId();
		this.loginId = history.getLoginId();
		this.userName = userName;
		// A history with no site type gives null here instead of failing on name().
		this.siteType = history.getSiteType() == null ? null : history.getSiteType().name();
		// The success flag becomes the text the access-log filter's loginEvent values use.
		this.loginEvent = history.isSuccess() ? "SUCCESS" : "FAIL";
		this.clientType = history.getAgent();
		this.ip = history.getIp();
		this.accuracy = accuracy;
		this.createdAt = history.getCreatedAt();
	}
}
