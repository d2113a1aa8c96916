package com.evladex.go.ehr.attnd.component;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.common.exception.ExceptionMessageKey;

/**
 * Days and times: a client's zone is its offset from UTC in minutes east (this server's when none); times of day are HH:mm.
 */
public final class TimeHelper {

	private TimeHelper() {
	}

	public static ZoneId zone(Integer timeZoneOffset) {
		return timeZoneOffset == null ? ZoneId.systemDefault() : ZoneOffset.ofTotalSeconds(timeZoneOffset * 60);
	}

	/** Today (yyyy-MM-dd) in the client's zone. */
	public static String makeNowYYYYMMDD(Integer timeZoneOffset) {
		return LocalDate.now(zone(timeZoneOffset)).toString();
	}

	/** A day given as yyyy-MM-dd. */
	public static LocalDate day(String text) {
		try {
			return LocalDate.parse(text);
		} catch (DateTimeParseException | NullPointerException e) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
		}
	}

	/** A month given as yyyy-MM, yyyyMM or a day of it (yyyy-MM-dd). */
	public static YearMonth month(String text) {
		String digits = text == null ? "" : text.replace("-", "");
		if (!digits.matches("\\d{6}(\\d{2})?")) {
			throw new BadRequestException(ExceptionMessageKey.INVALID_DATE_FORMAT);
		}
		return YearMonth.of(Integer.parseInt(digits.substring(0, 4)), Integer.parseInt(digits.substring(4, 6)));
	}

	/** The time of day (HH:mm) in the zone; null for none. */
	public static String hhmm(Date time, ZoneId zone) {
		return time == null ? null : time.toInstant().atZone(zone).toLocalTime().toString().substring(0, 5);
	}

	public static long minutes(Date from, Date to) {
		return from == null || to == null ? 0 : (to.getTime() - from.getTime()) / 60000;
	}

	/** Minutes as h:mm. */
	public static String duration(long minutes) {
		return String.format("%d:%02d", minutes / 60, minutes % 60);
	}

	/** A clock-in (HH:mm) after the start of the hours. */
	public static boolean late(String clockIn, String start) {
		return clockIn != null && start != null && clockIn.compareTo(start) > 0;
	}

	/** A clock-out (HH:mm) before the end of the hours. */
	public static boolean early(String clockOut, String end) {
		return clockOut != null && end != null && clockOut.compareTo(end) < 0;
	}

	/** Whether the text is a time of day HH:mm. */
	public static boolean isTime(String text) {
		return text != null && text.matches("([01]\\d|2[0-3]):[0-5]\\d");
	}
}
