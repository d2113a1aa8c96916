package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department the user belongs to, with his duty there.
 */
@Getter
@Setter
@NoArgsConstructor
public class SimpleMyDeptModel {

	private Long id;
	private Long companyId;
	private String name;
	private String code;
	private String duty;
	private boolean master;
	private boolean representative;
}
