package com.evladex.go.common.util;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True when the value is longer than max characters. */
	public static boolean invalidMaxLength(String value, int max) {
		return value.length() > max;
	}

	/** True when the value is shorter than min characters. */
	public static boolean invalidMinLength(String value, int min) {
		return value.length() < min;
	}

	/** True for null or "". */
	public static boolean isEmpty(CharSequence value) {
		return StringUtils.isEmpty(value);
	}

	public static boolean isNotEmpty(CharSequence value) {
		return StringUtils.isNotEmpty(value);
	}

	/** True when a is not empty and equals b. */
	public static boolean isNotEmptyAndEquals(CharSequence a, CharSequence b) {
		return isNotEmpty(a) && StringUtils.equals(a, b);
	}

	/** Null-safe equality; two nulls are equal. */
	public static boolean equals(CharSequence a, CharSequence b) {
		return StringUtils.equals(a, b);
	}

	/** False when either argument is null. */
	public static boolean notEquals(CharSequence a, CharSequence b) {
		return !equals(a, b);
	}

	public static boolean contains(CharSequence value, CharSequence search) {
		return StringUtils.contains(value, search);
	}

	public static boolean containsIgnoreCase(CharSequence value, CharSequence search) {
		return StringUtils.containsIgnoreCase(value, search);
	}

	/** True when an element of values equals search, ignoring case. */
	public static boolean containsIgnoreCase(Collection<String> values, String search) {
		if (values == null) {
			return false;
		}
		for (String value : values) {
			if (StringUtils.equalsIgnoreCase(value, search)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The text after the first occurrence of separator, or "" when it does not occur. Null stays
	 * null.
	 */
	public static String substringAfter(String value, String separator) {
		return StringUtils.substringAfter(value, separator);
	}

	public static String join(Collection<String> values, String separator) {
		return StringUtils.join(values, separator);
	}

	/**
	 * The first value that is not blank, or null if there is none. For example
	 * nvl(null, " ", "a") gives "a".
	 */
	public static String nvl(String... values) {
		if (values == null) {
			return null;
		}
		for (String value : values) {
			if (StringUtils.isNotBlank(value)) {
				return value;
			}
		}
		return null;
	}

	/** The value between two wrapWith, an empty one too: wrap("", "\"") gives "\"\"". */
	public static String wrap(String value, String wrapWith) {
		return wrapWith + (value == null ? "" : value) + wrapWith;
	}
}
