package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department row of the Excel upload (the upload form's columns), as the admin sends it again.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptExcelModel {

	private String name;

	private String code;

	private String parentCode;

	private String email;

	private String sortOrder;

	private String abbreviation;

	/** The row's cells in the upload form's order. */
	public String[] toCells() {
		return new String[] { name, code, parentCode, email, sortOrder, abbreviation };
	}

	public static DeptExcelModel of(String[] cells) {
		DeptExcelModel model = new DeptExcelModel();
		model.setName(cell(cells, 0));
		model.setCode(cell(cells, 1));
		model.setParentCode(cell(cells, 2));
		model.setEmail(cell(cells, 3));
		model.setSortOrder(cell(cells, 4));
		model.setAbbreviation(cell(cells, 5));
		return model;
	}

	static String cell(String[] cells, int index) {
		return index < cells.length ? cells[index] : null;
	}
}
