package com.evladex.go.core.domain.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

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
}
