package com.evladex.go.core.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * The time zones users can choose from: the region/city zones the Java runtime knows, by offset
 * from UTC, then by id.
 */
@Component
public class TimeZone {

	private static final List<String> REGIONS = Arrays.asList("Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia",
			"Europe", "Indian", "Pacific");

	public List<String> getTimezones() {
		long now = System.currentTimeMillis();
		return Arrays.stream(java.util.TimeZone.getAvailableIDs())
				.filter(id -> id.indexOf('/') > 0 && REGIONS.contains(id.substring(0, id.indexOf('/'))))
				.sorted(Comparator.comparingInt((String id) -> java.util.TimeZone.getTimeZone(id).getOffset(now)).thenComparing(id -> id))
				.collect(Collectors.toList());
	}
}
