/*
 * Builds an empty workbook for the vacation history list. Each header key is translated through
 * the message source. The translated names then head a single sheet, titled with the translated
 * list name, that has no data rows.
 */
package com.evladex.go.ehr.vacation.component;

import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;

/**
 * The vacation workbooks: a sheet with its header row, the rows to come.
 */
@Component
public class VacationExcelHelper {

	/**
	 * Keeps the same six-column order as VacationHistoryModel.getCsvData: name, department, point,
	 * reason, actor, date.
	 */
	private static final String[] HISTORY_HEADER = { "vacation.csv.name", "vacation.csv.dept", "vacation.csv.point", "vacation.csv.reason",
			"vacation.csv.actor", "vacation.csv.date" };

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/** The history list's sheet (VacationHistoryModel's cells). */
	public XSSFWorkbook getHistoryUploadExcelHeader() {
		String[] header = Arrays.stream(HISTORY_HEADER).map(messageSourceHelper::getMessage).toArray(String[]::new);
		// The cast assumes newWorkbook returns an XSSF workbook; any other kind would throw
		// ClassCastException here.
		return (XSSFWorkbook) WorkbookFile.newWorkbook(messageSourceHelper.getMessage("vacation.history.list"), header, Collections.emptyList());
	}
}
