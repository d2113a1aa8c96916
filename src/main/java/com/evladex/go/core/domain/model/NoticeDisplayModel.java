/*
 * Carries what a popup needs of a notice, without the company, state or creation fields; its
 * attachment list starts empty rather than null.
 */
package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notice as it pops up for a user.
 */
@Getter
@Setter
@NoArgsConstructor
public class NoticeDisplayModel {

	private Long id;
	private String title;
	private String content;
	private String recurrence;
	private Date startTime;
	private Date endTime;
	private List<AttachModel> attaches = new ArrayList<>();
}
