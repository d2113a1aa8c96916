package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * How a company orders the members of a department: by "sortOrder" (set by the admin), "name",
 * "position" or "employeeNumber", ascending.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptOrderConfigModel {

	public static final String SORT_ORDER = "sortOrder";

	private Long companyId;
	private String memberOrder = SORT_ORDER;

	public DeptOrderConfigModel(Long companyId, String memberOrder) {
		this.companyId = companyId;
		this.memberOrder = memberOrder;
	}
}
