package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of a user Excel upload and how it went: its line, "SUCCESS" or "FAIL", and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserExcelResultModel extends UserExcelModel {

	private int lineNo;

	private String result;

	private String message;
}
