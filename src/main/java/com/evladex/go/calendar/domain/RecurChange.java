package com.evladex.go.calendar.domain;

import com.evladex.go.calendar.exception.InvalidRecurChangeTypeException;

/**
 * Which instances of a repeating event (or reservation) a change or delete concerns: all of them,
 * the one named and those after it, or the one named only.
 */
public enum RecurChange {
	ALL, AFTER, INSTANCE;

	/** The value of the text in any case; null for none; InvalidRecurChangeTypeException for another. */
	public static RecurChange parse(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		for (RecurChange change : values()) {
			if (change.name().equalsIgnoreCase(value.trim())) {
				return change;
			}
		}
		throw new InvalidRecurChangeTypeException("unknown recurChangeType: " + value);
	}
}
