package com.evladex.go.core.domain.model;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;

import lombok.Getter;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * An Excel download: a built workbook (an XSSFWorkbook, for .xlsx) and the file name, written
 * by ExcelMessageConverter; rows given go to the sheet sheetIndex from the row startRow on, one
 * cell per value of their CSV data (the header's order).
 */
@Getter
public class ExcelResponse {

	private final Workbook workbook;

	private final String fileName;

	private final int sheetIndex;

	private final int startRow;

	private final List<? extends CsvDatable> rows;

	public ExcelResponse(Workbook workbook, String fileName) {
		this(workbook, 0, 0, Collections.emptyList(), fileName, null);
	}

	/** The charset is the one of the cells' text; an .xlsx file keeps it as it is (UTF-8). */
	public ExcelResponse(Workbook workbook, int sheetIndex, int startRow, List<? extends CsvDatable> rows, String fileName, Charset charset) {
		this.workbook = workbook;
		this.sheetIndex = sheetIndex;
		this.startRow = startRow;
		this.rows = rows;
		this.fileName = fileName;
	}
}
