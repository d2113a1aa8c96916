/*
 * Builds an XLSX workbook of the basic HR card section. Header labels are message keys resolved
 * through MessageSourceHelper, the sheet title comes from the "name.eh.card" message, and each row
 * comes from a model's getCsvData.
 */
package com.evladex.go.ehr.hrcard.component;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.evladex.go.core.component.MessageSourceHelper;
import com.evladex.go.core.component.WorkbookFile;
import com.evladex.go.ehr.hrcard.domain.model.HRCardBasicInfoModel;

/**
 * The HR card workbook: the basic sections of the cards, one line a user, in
 * HRCardBasicInfoModel's cells (the import reads the same columns).
 */
@Component
public class HRCardExcelHelper {

	/**
	 * Header labels and each row's cells are placed side by side, so this order must stay in step
	 * with the values getCsvData returns.
	 */
	private static final String[] HEADER = { "vacation.csv.email", "vacation.csv.name", "vacation.csv.employee.number", "vacation.csv.dept",
			"hrcard.position", "vacation.csv.hiredate", "hrcard.leavedate" };

	@Autowired
	private MessageSourceHelper messageSourceHelper;

	public XSSFWorkbook getWorkbook(List<? extends HRCardBasicInfoModel> rows) {
		String[] header = Arrays.stream(HEADER).map(messageSourceHelper::getMessage).toArray(String[]::new);
		// The cast assumes WorkbookFile.newWorkbook returns an XSSFWorkbook.
		return (XSSFWorkbook) WorkbookFile.newWorkbook(messageSourceHelper.getMessage("name.eh.card"), header,
				rows.stream().map(HRCardBasicInfoModel::getCsvData).collect(Collectors.toList()));
	}
}
