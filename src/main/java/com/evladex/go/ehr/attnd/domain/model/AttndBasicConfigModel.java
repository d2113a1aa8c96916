package com.evladex.go.ehr.attnd.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The company's working hours (HH:mm): a clock-in after the start is late, a clock-out before the end early.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndBasicConfigModel {

	private String workStartTime = "09:00";
	private String workEndTime = "18:00";
}
