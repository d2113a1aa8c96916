package com.evladex.go.core.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department in short: its id, names and place in the tree; also a row of the department CSV
 * export and import.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleDeptModel implements CsvDatable {

	private Long id;
	private Long companyId;
	private Long parentId;
	private String name;
	private String code;
	private String email;
	private int sortOrder;

	/** The parent's code, as the CSV export names the parent. */
	private String parentCode;

	private String abbreviation;

	private boolean useOrderConfig;

	/** The department was deleted. */
	private boolean deletedDept;

	/** The CSV row carries the approval columns too. */
	@JsonIgnore
	private boolean withApproval;

	public SimpleDeptModel(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		String[] cells = { name, code, parentCode, email, String.valueOf(sortOrder) };
		if (!withApproval) {
			return cells;
		}
		String[] all = java.util.Arrays.copyOf(cells, cells.length + 1);
		all[cells.length] = abbreviation;
		return all;
	}
}
