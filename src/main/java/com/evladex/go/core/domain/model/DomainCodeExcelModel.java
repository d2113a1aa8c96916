package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A code row of the Excel upload (type, code, name, order), as the admin sends it again.
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainCodeExcelModel {

	/** "position", "grade", "duty" or "usergroup". */
	private String codeType;

	private String code;

	private String name;

	private String sortOrder;

	public String[] toCells() {
		return new String[] { codeType, code, name, sortOrder };
	}

	public static DomainCodeExcelModel of(String[] cells) {
		DomainCodeExcelModel model = new DomainCodeExcelModel();
		model.setCodeType(DeptExcelModel.cell(cells, 0));
		model.setCode(DeptExcelModel.cell(cells, 1));
		model.setName(DeptExcelModel.cell(cells, 2));
		model.setSortOrder(DeptExcelModel.cell(cells, 3));
		return model;
	}
}
