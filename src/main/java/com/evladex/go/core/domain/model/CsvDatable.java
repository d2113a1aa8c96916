package com.evladex.go.core.domain.model;

/**
 * A row of a CSV download.
 */
public interface CsvDatable {

	/** The row's cells, in the order of the CSV headers. */
	String[] getCsvData();
}
