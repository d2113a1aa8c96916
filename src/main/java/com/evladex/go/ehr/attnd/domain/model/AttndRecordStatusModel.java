package com.evladex.go.ehr.attnd.domain.model;

import com.evladex.go.ehr.attnd.component.TimeHelper;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company status set on a user's day (logDate); set over the days startDate to endDate
 * (yyyy-MM-dd, today in the user's zone when not given).
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndRecordStatusModel {

	private Long id;
	private Long userId;
	private String logDate;
	private Long companyStatusId;
	private String companyStatusName;
	private String startDate;
	private String endDate;

	public void applyTimeZone(Integer timeZoneOffset) {
		String today = TimeHelper.makeNowYYYYMMDD(timeZoneOffset);
		startDate = startDate == null ? today : startDate;
		endDate = endDate == null ? startDate : endDate;
	}
}
