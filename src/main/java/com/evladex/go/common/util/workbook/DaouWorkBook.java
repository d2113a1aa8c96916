package com.evladex.go.common.util.workbook;

import org.apache.poi.ss.usermodel.Workbook;

import com.evladex.go.core.component.WorkbookFile;

/**
 * An .xlsx workbook sent as a download under its file name (the name the timeline pages use for a
 * {@link WorkbookFile}).
 */
public class DaouWorkBook extends WorkbookFile {

	public DaouWorkBook(Workbook workbook, String fileName) {
		super(workbook, fileName);
	}
}
