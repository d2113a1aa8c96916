package com.evladex.go.common.util;

import java.util.Date;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Dates to and from text.
 */
public final class DateTimeUtil {

	private DateTimeUtil() {
	}

	/** The time in ISO 8601 form in UTC, e.g. 2024-05-01T09:30:00.000Z. */
	public static String toUTCString(Date date) {
		return ISODateTimeFormat.dateTime().withZoneUTC().print(date.getTime());
	}

	public static String getStringFromDate(Date date, String pattern) {
		return DateTimeFormat.forPattern(pattern).print(date.getTime());
	}

	/** The date the text gives in the pattern; now when there is no text. */
	public static Date getDateFromStringDefaultNow(String date, String pattern) {
		return StringUtil.isEmpty(date) ? new Date() : DateTimeFormat.forPattern(pattern).parseDateTime(date).toDate();
	}
}
