package com.evladex.go.core.component.search;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a search index: an id, a date to sort and limit by, key fields matched exactly
 * (for filters such as the todo or board it belongs to) and text fields matched by their words.
 */
public class SearchDocument {

	private final String id;

	private final Date date;

	private final Map<String, List<String>> keys = new LinkedHashMap<>();

	private final Map<String, StringBuilder> texts = new LinkedHashMap<>();

	public SearchDocument(Object id, Date date) {
		this.id = String.valueOf(id);
		this.date = date == null ? new Date(0) : date;
	}

	/** Adds an exact value to a key field (a field may hold several). */
	public SearchDocument key(String field, Object value) {
		if (value != null) {
			keys.computeIfAbsent(field, f -> new ArrayList<>()).add(String.valueOf(value));
		}
		return this;
	}

	/** Adds words to a text field. */
	public SearchDocument text(String field, String text) {
		if (text != null && !text.isEmpty()) {
			texts.computeIfAbsent(field, f -> new StringBuilder()).append(text).append('\n');
		}
		return this;
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public Map<String, List<String>> getKeys() {
		return keys;
	}

	public Map<String, StringBuilder> getTexts() {
		return texts;
	}
}
