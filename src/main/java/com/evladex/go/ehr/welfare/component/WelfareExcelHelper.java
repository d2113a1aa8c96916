/*
 * Builds the welfare workbooks, which hold only a header row. Each key is turned into a localized
 * header through the message source, and the sheet is named by the message of welfare.manage.list.
 * The upload template's three columns match the order in which uploadWelfareExcel reads the cells:
 * email, year, points.
 */
package com.evladex.go.ehr.welfare.component;

import java.util.Arrays;
import java.util.Collections;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;

/**
 * The welfare workbooks: the upload template (email, year, points) and the list's sheet
 * (WelfareDetailModel's cells), each with its header row.
 */
@Component
public class WelfareExcelHelper {

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public XSSFWorkbook getManageUploadExcelHeader() {
		return sheet("vacation.csv.email", "welfare.year", "welfare.point");
	}

	public XSSFWorkbook getManageDownloadExcelHeader() {
		// Same column order as WelfareDetailModel.getCsvData, so rows written from that data line
		// up under these headers.
		return sheet("vacation.csv.name", "vacation.csv.employee.number", "vacation.csv.dept", "vacation.csv.hiredate", "welfare.year", "welfare.point");
	}

	private XSSFWorkbook sheet(String... keys) {
		String[] header = Arrays.stream(keys).map(messageSourceHelper::getMessage).toArray(String[]::new);
		// The data list is empty, so only the header row is written; the cast fails if newWorkbook
		// returns another workbook type.
		return (XSSFWorkbook) WorkbookFile.newWorkbook(messageSourceHelper.getMessage("welfare.manage.list"), header, Collections.emptyList());
	}
}
