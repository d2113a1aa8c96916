package com.evladex.go.core.domain.model;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A deleted department, kept so that it can be restored or removed for good.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeleteDeptModel implements CsvDatable {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String parentName;

	private String name;

	private String code;

	private String email;

	private Date deletedAt;

	/** Memberships it still holds. */
	private long memberCount;

	/** Attached files it still holds. */
	private long attachCount;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, code, parentName, email, deletedAt == null ? "" : String.format("%tF %<tR", deletedAt) };
	}
}
