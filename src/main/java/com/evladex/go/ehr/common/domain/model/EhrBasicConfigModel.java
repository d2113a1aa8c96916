package com.evladex.go.ehr.common.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's HR switches: which HR menus are on, whether positions are recorded with clock-ins,
 * and the approval form code that corrects a work timeline.
 */
@Getter
@Setter
@NoArgsConstructor
public class EhrBasicConfigModel {

	private boolean attnd;
	private boolean timeline;
	private boolean vacation;
	private boolean hrcard;
	private boolean welfare;
	private boolean recordGps;
	private String timelineApprFormCode;
}
