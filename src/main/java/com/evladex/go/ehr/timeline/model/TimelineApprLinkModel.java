package com.evladex.go.ehr.timeline.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The approval form that corrects a work timeline, and the address that drafts it; none while the company names no form.
 */
@Getter
@Setter
@NoArgsConstructor
public class TimelineApprLinkModel {

	private String formCode;
	private String url;
}
