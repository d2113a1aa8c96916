package com.evladex.go.core.component;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes CSV as CsvMessageConverter writes it (RFC 4180): comma separated, quoted cells
 * may hold commas, quotes (doubled) and line breaks. A leading byte order mark is skipped.
 */
public final class CsvParser {

	private CsvParser() {
	}

	/** The rows of the text, each its cells; blank lines are left out. */
	public static List<String[]> parse(Reader source) throws IOException {
		Reader reader = source.markSupported() ? source : new BufferedReader(source);
		List<String[]> rows = new ArrayList<>();
		List<String> cells = new ArrayList<>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean first = true;
		int c;
		while ((c = reader.read()) >= 0) {
			if (first) {
				first = false;
				if (c == '\uFEFF') {
					continue;
				}
			}
			if (quoted) {
				if (c == '"') {
					reader.mark(1);
					int next = reader.read();
					if (next == '"') {
						cell.append('"');
					} else {
						quoted = false;
						if (next >= 0) {
							reader.reset();
						}
					}
				} else {
					cell.append((char) c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				cells.add(cell.toString());
				cell.setLength(0);
			} else if (c == '\n' || c == '\r') {
				endRow(rows, cells, cell);
			} else {
				cell.append((char) c);
			}
		}
		endRow(rows, cells, cell);
		return rows;
	}

	private static void endRow(List<String[]> rows, List<String> cells, StringBuilder cell) {
		cells.add(cell.toString());
		cell.setLength(0);
		boolean blank = cells.stream().allMatch(String::isEmpty);
		if (!blank) {
			rows.add(cells.stream().map(String::trim).toArray(String[]::new));
		}
		cells.clear();
	}

	/** One CSV line (no line end) of the cells. */
	public static String toLine(String... cells) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			if (i > 0) {
				line.append(',');
			}
			String cell = cells[i] == null ? "" : cells[i];
			if (cell.indexOf(',') < 0 && cell.indexOf('"') < 0 && cell.indexOf('\n') < 0 && cell.indexOf('\r') < 0) {
				line.append(cell);
			} else {
				line.append('"').append(cell.replace("\"", "\"\"")).append('"');
			}
		}
		return line.toString();
	}

	/** The cells of one line written by toLine. */
	public static String[] fromLine(String line) {
		try {
			List<String[]> rows = parse(new java.io.StringReader(line == null ? "" : line));
			return rows.isEmpty() ? new String[0] : rows.get(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
