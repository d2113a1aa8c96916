package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A code row of an Excel upload and what became of it: "SUCCESS", or "FAIL" and why.
 */
@Getter
@Setter
@NoArgsConstructor
public class DomainCodeExcelResultModel extends DomainCodeExcelModel {

	private int lineNo;

	private String result;

	private String message;
}
