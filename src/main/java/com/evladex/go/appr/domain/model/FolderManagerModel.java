package com.evladex.go.appr.domain.model;


import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A manager of a department's folders and receptions.
 */
@Getter
@Setter
@NoArgsConstructor
public class FolderManagerModel {
	private Long userId;
	private String userName;
	private Long deptId;
}
