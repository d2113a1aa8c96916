package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department row of an Excel upload and what became of it: "SUCCESS", or "FAIL" and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptExcelResultModel extends DeptExcelModel {

	/** The row's number in the sheet (the header is row 1). */
	private int lineNo;

	private String result;

	private String message;
}
