package com.evladex.go.core.domain.model;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department as the admin lists it: where it sits, its members, sub-departments and heads.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptListModel implements CsvDatable {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String parentName;

	private String name;

	private String code;

	private String email;

	private int sortOrder;

	private boolean useOrderConfig;

	private long memberCount;

	private long childCount;

	/** The names of its heads, comma separated. */
	private String masterName;

	private Date updatedAt;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, code, parentName, email, String.valueOf(memberCount), String.valueOf(childCount), masterName };
	}
}
