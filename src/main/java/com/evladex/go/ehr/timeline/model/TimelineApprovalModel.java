package com.evladex.go.ehr.timeline.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approved document that changes a user's work day.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineApprovalModel {

	private Long id;
	private Long docId;
	private String title;
	private String baseDate;
	private Date startAt;
	private Date endAt;
}
