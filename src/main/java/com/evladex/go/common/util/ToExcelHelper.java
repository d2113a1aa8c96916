package com.evladex.go.common.util;

import java.util.List;
import java.util.stream.Collectors;

/**
 * For controllers and services that write table downloads: one CSV line of values, each quoted
 * when it holds a comma, a quote or a line break.
 */
public interface ToExcelHelper {

	default String toCsvLine(List<String> values) {
		return values.stream().map(value -> {
			String text = value == null ? "" : value;
			return text.matches("(?s).*[,\"\\r\\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
		}).collect(Collectors.joining(",")) + "\r\n";
	}
}
