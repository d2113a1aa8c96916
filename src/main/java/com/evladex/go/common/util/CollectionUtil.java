package com.evladex.go.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Null-safe collection helpers.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	/**
	 * The list itself, or an empty list for null, so it can be iterated without a null check.
	 */
	/** The numbers in the texts (each trimmed); an empty list for null. */
	public static List<Long> transformToLong(List<String> values) {
		List<Long> result = new java.util.ArrayList<>();
		for (String value : values == null ? Collections.<String>emptyList() : values) {
			result.add(Long.valueOf(value.trim()));
		}
		return result;
	}

	public static List<Long> transformToLong(String[] values) {
		return transformToLong(values == null ? null : Arrays.asList(values));
	}

	public static boolean isEmtpy(java.util.Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmtpy(java.util.Collection<?> collection) {
		return !isEmtpy(collection);
	}

	public static <T> List<T> safe(List<T> list) {
		return list == null ? Collections.<T>emptyList() : list;
	}

	/** The list's values once each, in their first order. */
	public static <T> List<T> set(List<T> list) {
		return new java.util.ArrayList<>(new java.util.LinkedHashSet<>(list));
	}
}
