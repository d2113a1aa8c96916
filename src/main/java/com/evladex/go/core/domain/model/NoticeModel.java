/*
 * Holds a notice as a whole, with its company, front flag, state, display period and creation
 * time.
 */
package com.evladex.go.core.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A notice with its attachments.
 */
@Getter
@Setter
@NoArgsConstructor
public class NoticeModel {

	private Long id;
	private Long companyId;
	private String title;
	private String content;
	private boolean frontNotice;
	/** "NORMAL" or "STOPPED". */
	private String state;
	/** "ONCE" or "ALWAYS". */
	private String recurrence;
	private Date startTime;
	private Date endTime;
	private Date createdAt;
	/**
	 * Starts empty, not null, so a notice without attachments is sent as an empty list.
	 */
	private List<AttachModel> attaches = new ArrayList<>();
}
