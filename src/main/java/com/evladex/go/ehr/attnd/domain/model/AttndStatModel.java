package com.evladex.go.ehr.attnd.domain.model;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's attendance counted over a period: days with a record, clocked in, absent, late and
 * early, the minutes worked, and the days of each company status (by its id).
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndStatModel {

	private Long userId;
	private String userName;
	private String deptName;
	private int recordDays;
	private int workDays;
	private int absentDays;
	private int lateDays;
	private int earlyDays;
	private long workMinutes;
	private Map<Long, Integer> statusDays = new HashMap<>();
}
