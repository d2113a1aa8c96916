package com.evladex.go.common.util;

import java.util.ArrayList;
import java.util.List;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

/**
 * Builds page requests.
 */
public final class PageUtil {

	public static final int DEFAULT_PAGE_SIZE = 20;

	private PageUtil() {
	}

	/**
	 * The page (0-based) of the given size, sorted by the property in the direction ("asc" or
	 * "desc").
	 */
	public static PageRequest createPage(int page, int offset, String direction, String property) {
		Sort.Direction sortDirection = Sort.Direction.fromStringOrNull(direction);
		return new PageRequest(page, offset, sortDirection == null ? Sort.Direction.ASC : sortDirection, property);
	}

	/**
	 * The first page of DEFAULT_PAGE_SIZE, unsorted.
	 */
	public static PageRequest createDefaultPage() {
		return new PageRequest(0, DEFAULT_PAGE_SIZE);
	}

	/**
	 * The sort of clauses "property direction" (direction "asc", the default, or "desc"), each
	 * text holding one or more of them separated by commas.
	 */
	public static Sort createSortInstance(String... sorts) {
		List<Sort.Order> orders = new ArrayList<>();
		for (String sort : sorts) {
			for (String clause : sort.split(",")) {
				String[] parts = clause.trim().split("\\s+");
				orders.add(new Sort.Order(parts.length > 1 ? Sort.Direction.fromString(parts[1]) : Sort.Direction.ASC, parts[0]));
			}
		}
		return new Sort(orders);
	}

	public static Sort createSortInstance(List<String> sorts) {
		return createSortInstance(sorts.toArray(new String[0]));
	}
}
