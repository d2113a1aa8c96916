package com.evladex.go.ehr.attnd.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.ClientType;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's day: clock-in and clock-out (also HH:mm in his zone) and where they were made, minutes
 * worked, late and early marks of the company's hours, statuses.
 */
@Getter
@Setter
@NoArgsConstructor
public class AttndRecordModel {

	private Long id;
	private Long userId;
	private String logDate;
	private Date clockInTime;
	private Date clockOutTime;
	private String clockIn;
	private String clockOut;
	private ClientType clockInDevice;
	private ClientType clockOutDevice;
	private String clockInIp;
	private String clockOutIp;
	private String clockInGps;
	private String clockOutGps;
	private long workMinutes;
	private boolean late;
	private boolean early;
	private List<AttndRecordStatusModel> statuses = new ArrayList<>();
	/** The client's zone, minutes east of UTC. */
	private Integer timeZoneOffset;

	public void applyTimeZone(Integer timeZoneOffset) {
		this.timeZoneOffset = timeZoneOffset;
	}

	/** The names of the day's statuses. */
	public String statusNames() {
		return statuses.stream().map(AttndRecordStatusModel::getCompanyStatusName).reduce((a, b) -> a + ", " + b).orElse("");
	}
}
