package com.evladex.go.core.domain.model;

import java.nio.charset.Charset;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * An Excel download: a built workbook (an XSSFWorkbook, for .xlsx) and the file name, written
 * by ExcelMessageConverter.
 */
@Getter
@AllArgsConstructor
public class ExcelResponse {

	private final Workbook workbook;

	private final String fileName;

	/**
	 * A workbook whose sheet (its header made already) gets a line per row from startRow on,
	 * each row's cells in order. An .xlsx file keeps its own text encoding, so charset is not used.
	 */
	public ExcelResponse(Workbook workbook, int sheetIndex, int startRow, List<? extends CsvDatable> rows, String fileName, Charset charset) {
		this(workbook, fileName);
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		for (int i = 0; i < rows.size(); i++) {
			Row line = sheet.createRow(startRow + i);
			String[] cells = rows.get(i).getCsvData();
			for (int cell = 0; cell < cells.length; cell++) {
				line.createCell(cell).setCellValue(cells[cell]);
			}
		}
	}
}
