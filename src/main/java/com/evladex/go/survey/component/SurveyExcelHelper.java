package com.evladex.go.survey.component;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;

/**
 * The workbook of a survey's result download.
 */
@Component
public class SurveyExcelHelper {

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	/**
	 * A workbook of one sheet, named after the file, whose first row heads the columns: the
	 * respondent, when he answered and each question.
	 */
	public XSSFWorkbook getSurveyResultExcelHeader(int queryCount, String fileName) {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Row header = workbook.createSheet(WorkbookUtil.createSafeSheetName(fileName)).createRow(0);
		header.createCell(0).setCellValue(messageSourceHelper.getMessage("survey.result.respondent"));
		header.createCell(1).setCellValue(messageSourceHelper.getMessage("survey.result.responded.at"));
		for (int i = 0; i < queryCount; i++) {
			header.createCell(i + 2).setCellValue(messageSourceHelper.getMessage("survey.result.query", i + 1));
		}
		return workbook;
	}
}
