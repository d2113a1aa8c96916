package com.evladex.go.appr.domain.model;

import com.evladex.go.core.domain.model.CsvDatable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A folder of a department, with how many documents it holds; a row of the folders' CSV.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptDocFolderModel implements CsvDatable {
	private Long folderId;
	private String folderName;
	private String description;
	private Long deptId;
	private String deptName;
	private int sortOrder;
	private long docCount;

	@Override
	public String[] getCsvData() {
		return new String[] { folderName, deptName, String.valueOf(docCount) };
	}
}
