package com.evladex.go.ehr.timeline.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Whose working time is asked (his email address), and at what time (now when not given).
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelinePubUserInfo {

	private String email;
	private Date time;
}
