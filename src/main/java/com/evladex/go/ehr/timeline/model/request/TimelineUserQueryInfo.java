package com.evladex.go.ehr.timeline.model.request;

import com.evladex.go.common.model.GoClientInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whose timeline (the session user's when not given) of which month or day (yyyy-MM or yyyy-MM-dd).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineUserQueryInfo {

	private Long userId;
	private String baseDate;

	/** The user, else the caller. */
	public Long getUserId(GoClientInfo clientInfo) {
		return userId != null ? userId : clientInfo.getUserId();
	}
}
