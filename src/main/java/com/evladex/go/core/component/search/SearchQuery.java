package com.evladex.go.core.component.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * What to find in a search index: texts whose every word must be in one of their fields, key
 * fields that must hold one of the given values, and a date range. Blank texts are left out, so a
 * query without texts finds every entry the filters let through.
 */
public class SearchQuery {

	private final List<Match> matches = new ArrayList<>();

	private final Map<String, List<String>> filters = new LinkedHashMap<>();

	private Date fromDate;

	private Date toDate;

	/** Each word of text must be in one of the fields. */
	public SearchQuery matchAny(String text, String... fields) {
		if (text != null && !text.trim().isEmpty()) {
			matches.add(new Match(text, fields));
		}
		return this;
	}

	/** Each word of text must be in the field. */
	public SearchQuery match(String field, String text) {
		return matchAny(text, field);
	}

	/** The key field must hold one of the values (none given: nothing is found). */
	public SearchQuery filter(String field, Collection<?> values) {
		filters.put(field, values.stream().map(String::valueOf).collect(Collectors.toList()));
		return this;
	}

	/** The entry's date must be within from and to; a null end is open. */
	public SearchQuery dateRange(Date from, Date to) {
		this.fromDate = from;
		this.toDate = to;
		return this;
	}

	public List<Match> getMatches() {
		return matches;
	}

	public Map<String, List<String>> getFilters() {
		return filters;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	/** A text and the fields it is looked for in. */
	public static class Match {

		private final String text;

		private final String[] fields;

		Match(String text, String[] fields) {
			this.text = text;
			this.fields = fields;
		}

		public String getText() {
			return text;
		}

		public String[] getFields() {
			return fields;
		}
	}
}
