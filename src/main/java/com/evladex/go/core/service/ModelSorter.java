package com.evladex.go.core.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import com.evladex.go.common.exception.BadRequestException;
import com.evladex.go.core.domain.model.PageModel;

/**
 * Sorts models in memory by one of their properties, read through its getter, as the admin lists
 * ask ("name", "asc"), and pages them.
 */
public final class ModelSorter {

	private ModelSorter() {
	}

	/** Sorts by the property or property path (no getter: NoSuchMethodException), descending when direction is "desc"; nulls last. */
	static <T> void sort(List<T> list, String property, String direction)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		if (list.isEmpty() || property == null || property.trim().isEmpty()) {
			return;
		}
		Map<T, Comparable<Object>> keys = new IdentityHashMap<>();
		for (T item : new ArrayList<>(list)) {
			keys.put(item, key(value(item, property.trim())));
		}
		Comparator<Comparable<Object>> natural = Comparator.nullsLast(Comparator.naturalOrder());
		Comparator<T> comparator = (a, b) -> natural.compare(keys.get(a), keys.get(b));
		list.sort("desc".equalsIgnoreCase(direction) ? comparator.reversed() : comparator);
	}

	/** One page of the models sorted by the property; BadRequestException when they have no such property. */
	public static <T> PageModel<T> page(List<T> models, int page, int offset, String property, String direction) {
		try {
			sort(models, property, direction);
		} catch (ReflectiveOperationException e) {
			throw new BadRequestException("no property to sort by: " + property);
		}
		return OrgReader.toPageModel(models, page, offset);
	}

	/** Sorts by a clause such as "name asc". */
	public static <T> void sort(List<T> list, String clause) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		String[] parts = clause == null ? new String[0] : clause.trim().split("\\s+");
		if (parts.length > 0) {
			sort(list, parts[0], parts.length > 1 ? parts[1] : "asc");
		}
	}

	/** The value of the property, a nested one given as a path ("createdBy.searchName"). */
	private static Object value(Object item, String path) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		for (String property : path.split("\\.")) {
			item = item == null ? null : getter(item.getClass(), property).invoke(item);
		}
		return item;
	}

	private static Method getter(Class<?> type, String property) throws NoSuchMethodException {
		String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			return type.getMethod("get" + name);
		} catch (NoSuchMethodException e) {
			return type.getMethod("is" + name);
		}
	}

	@SuppressWarnings("unchecked")
	private static Comparable<Object> key(Object value) {
		if (value instanceof String) {
			return (Comparable<Object>) (Object) ((String) value).toLowerCase();
		}
		return value instanceof Comparable ? (Comparable<Object>) value : value == null ? null : (Comparable<Object>) (Object) value.toString();
	}
}
