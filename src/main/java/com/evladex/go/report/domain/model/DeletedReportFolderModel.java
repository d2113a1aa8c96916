package com.evladex.go.report.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

/**
 * A report folder of a deleted department as a row of the admin's folder CSV: its columns without
 * the state.
 */
public class DeletedReportFolderModel implements CsvDatable {

	private final ReportFolderModel folder;

	public DeletedReportFolderModel(ReportFolderModel folder) {
		this.folder = folder;
	}

	@Override
	public String[] getCsvData() {
		String[] cells = folder.getCsvData();
		return new String[] { cells[0], cells[1], cells[2], cells[4] };
	}
}
