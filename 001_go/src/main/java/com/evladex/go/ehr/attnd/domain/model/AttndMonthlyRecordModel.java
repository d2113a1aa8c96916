package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's days of a month, with their counts.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndMonthlyRecordModel {

	private Long userId;
	private String userName;
	private String deptName;
	private List<AttndRecordModel> records = new ArrayList<>();
	private int workDays;
	private int lateDays;
	private int earlyDays;
	private long workMinutes;
}
