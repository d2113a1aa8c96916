package com.evladex.go.appr.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department of the user in the approval menu.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptDocFolderMenuModel {

	private Long deptId;

	private String deptName;
}
