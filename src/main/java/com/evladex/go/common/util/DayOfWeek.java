package com.evladex.go.common.util;

import java.time.LocalDate;

/**
 * The days of the week, by name, as settings of closed days name them.
 */
public enum DayOfWeek {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY;

	public static DayOfWeek of(LocalDate day) {
		return values()[day.getDayOfWeek().ordinal()];
	}
}
