/*
 * Wraps a VacationHistory for the history list and its export. The constructor copies the stored
 * fields, while userName, deptName and actorName stay null until the caller sets them. getCsvData
 * then lays them out as one export row.
 */
package com.evladex.go.ehr.vacation.domain.model;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.ehr.vacation.domain.VacationHistory;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A change of a user's vacation points, with his name and department and who made it.
 */
@Getter
@Setter
@NoArgsConstructor
public class VacationHistoryModel implements CsvDatable {

	private Long id;

	private Long userId;

	private String userName;

	private String deptName;

	private Long vacationId;

	private double point;

	private String reason;

	private String actorName;

	private Date createdAt;

	/**
	 * actorId is not copied; the caller supplies actorName instead.
	 */
	public VacationHistoryModel(VacationHistory history) {
		this.id = history.getId();
		this.userId = history.getUserId();
		this.vacationId = history.getVacationId();
		this.point = history.getPoint();
		this.reason = history.getReason();
		this.createdAt = history.getCreatedAt();
	}

	@Override
	@JsonIgnore
	public String[] getCsvData() {
		// Six cells in the order of VacationExcelHelper's header. The point prints via
		// String.valueOf, so 1.5 stays "1.5" and 2 becomes "2.0".
		return new String[] { userName, deptName, String.valueOf(point), reason, actorName, DateFormatUtils.format(createdAt, "yyyy-MM-dd HH:mm") };
	}
}
