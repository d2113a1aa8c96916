package com.evladex.go.core.domain.model;

import java.nio.charset.Charset;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A CSV download: a header line, one line per row, written by CsvMessageConverter in the given
 * charset.
 */
@Getter
@AllArgsConstructor
public class CsvResponse {

	private final List<String> headers;

	private final List<CsvDatable> rows;

	private final String fileName;

	private final Charset charset;

	/** A UTF-8 download. */
	public CsvResponse(List<String> headers, List<? extends CsvDatable> rows, String fileName) {
		this(headers, new java.util.ArrayList<>(rows), fileName, java.nio.charset.StandardCharsets.UTF_8);
	}
}
