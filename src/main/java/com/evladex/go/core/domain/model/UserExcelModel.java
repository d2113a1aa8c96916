package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A row of the user Excel upload (the columns of the user CSV import), as an admin sends it again
 * after correcting it.
 */
@Getter
@Setter
@NoArgsConstructor
public class UserExcelModel extends UserCSVModel {

	/** The row's cells, in the upload form's columns. */
	public String[] toCells() {
		return getCsvData();
	}
}
