/*
 * Static helper over collections of Identifiable items.
 */
package com.evladex.go.core.util;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import com.evladex.go.core.domain.Identifiable;

public final class IdentifiableUtil {

	private IdentifiableUtil() {
	}

	/** The ids of the items, in their order. */
	public static List<Long> extractIds(Collection<? extends Identifiable> items) {
		// Null ids and duplicates stay in the list; a null collection throws.
		return items.stream().map(Identifiable::getId).collect(Collectors.toList());
	}
}
