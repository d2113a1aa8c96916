package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's approval setting: the abbreviation its documents are numbered by.
 */
@Getter
@Setter
@NoArgsConstructor
public class DepartmentApprSettingModel {

	private Long deptId;

	private String deptName;

	private Long parentId;

	private String abbreviation;
}
