package com.evladex.go.common.util;

import com.evladex.go.common.exception.InvalidParameterException;

/**
 * Reads enum constants from request text.
 */
public final class EnumerationUtil {

	private EnumerationUtil() {
	}

	/** The constant of the name, in any case; InvalidParameterException when there is none. */
	public static <E extends Enum<E>> E get(Class<E> type, String name) {
		E value = getNullable(type, name);
		if (value == null) {
			throw new InvalidParameterException("unknown " + type.getSimpleName() + ": " + name);
		}
		return value;
	}

	/** The constant of the name, in any case; null for none (e.g. "all"). */
	public static <E extends Enum<E>> E getNullable(Class<E> type, String name) {
		if (name == null) {
			return null;
		}
		for (E value : type.getEnumConstants()) {
			if (value.name().equalsIgnoreCase(name.trim())) {
				return value;
			}
		}
		return null;
	}
}
