package com.evladex.go.contact.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.CsvDatable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A contact group (a folder, in the company's book) and how many contacts it holds. As a
 * request: its name, the department of a department group, and for a company folder its parent
 * and, in a move, its place among its siblings (sortOrder).
 */
@Getter
@Setter
@NoArgsConstructor
public class ContactGroupModel implements CsvDatable {

	private Long id;

	private String name;

	private String ownerType;

	private Long deptId;

	private Long parentId;

	private Integer sortOrder;

	private long contactCount;

	private Date createdAt;

	/** Name and contact count, as the admin's department group download lists them. */
	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, String.valueOf(contactCount) };
	}
}
