/*
 * Builds a new workbook whose single sheet, named by the message docs.excel.sheet, holds only a
 * header row with one localized label per column.
 */
package com.evladex.go.docs.component;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;

/**
 * The workbook of a folder's Excel list: one sheet whose first line holds the headers of
 * DocsListModel's cells.
 */
@Component
public class DocsExcelHelper {

	/**
	 * These message keys follow the order of the cells that DocsListModel.getCsvData returns, so
	 * header i labels data column i; adding a column means changing both.
	 */
	private static final String[] HEADERS = { "docs.excel.title", "docs.excel.creator", "docs.excel.version", "docs.excel.status",
			"docs.excel.complete.date" };

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public XSSFWorkbook getDocsFolderExcelHeader() {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Row header = workbook.createSheet(messageSourceHelper.getMessage("docs.excel.sheet")).createRow(0);
		for (int i = 0; i < HEADERS.length; i++) {
			// Each call resolves the labels again through MessageSourceHelper instead of caching
			// them.
			header.createCell(i).setCellValue(messageSourceHelper.getMessage(HEADERS[i]));
		}
		return workbook;
	}
}
