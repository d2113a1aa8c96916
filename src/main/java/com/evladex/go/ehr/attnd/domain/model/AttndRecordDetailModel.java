package com.evladex.go.ehr.attnd.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's day with the company's hours (HH:mm) it is marked by.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndRecordDetailModel extends AttndRecordModel {

	private String workStartTime;
	private String workEndTime;
}
