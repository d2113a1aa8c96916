/*
 * Holds a user's days of a month, summing their counts in the constructor, for the rows of the
 * monthly sheet.
 */
package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.SimpleUserModel;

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

	/**
	 * The list passed in is kept as given, and the counts are summed from it once here.
	 */
	public AttndMonthlyRecordModel(SimpleUserModel user, List<AttndRecordModel> records) {
		this.userId = user.getId();
		this.userName = user.getName();
		this.deptName = user.getDeptName();
		this.records = records;
		for (AttndRecordModel record : records) {
			// A day counts as worked when it has a clock-in time, with or without a clock-out:
			// three records, two clocked in and one of those late, give workDays 2 and lateDays 1.
			workDays += record.getClockInTime() == null ? 0 : 1;
			lateDays += record.isLate() ? 1 : 0;
			earlyDays += record.isEarly() ? 1 : 0;
			workMinutes += record.getWorkMinutes();
		}
	}
}
