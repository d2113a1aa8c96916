package com.evladex.go.common.util;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * Joda days as java.util.Date bounds of the day.
 */
public final class DateConverter {

	private DateConverter() {
	}

	public static DateTime asJDateTime(Date date) {
		return new DateTime(date);
	}

	/** The day's first moment (00:00:00.000). */
	public static Date asJDateWithStartTime(DateTime day) {
		return day.withTimeAtStartOfDay().toDate();
	}

	/** The day's last moment (23:59:59.999). */
	public static Date asJDateWithEndTime(DateTime day) {
		return day.withTimeAtStartOfDay().plusDays(1).minusMillis(1).toDate();
	}
}
