package com.evladex.go.core.domain.model;

import java.util.TimeZone;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A time zone: its id (e.g. "Asia/Seoul"), name, and offset from UTC now, as minutes and as text
 * ("+09:00").
 */
@Getter
@Setter
@NoArgsConstructor
public class TimeZoneModel {

	private String id;
	private String displayName;
	private int offsetMinutes;
	private String offset;

	public TimeZoneModel(TimeZone timeZone) {
		this.id = timeZone.getID();
		this.displayName = timeZone.getDisplayName();
		this.offsetMinutes = timeZone.getOffset(System.currentTimeMillis()) / 60000;
		int abs = Math.abs(offsetMinutes);
		this.offset = String.format("%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
	}
}
