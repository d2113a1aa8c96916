package com.evladex.go.core.domain.model;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department as a directory sync names it: by its code, with its parent's code (the root when
 * none), name, mail address and place among its siblings (from 1; 0 puts it last).
 */
@Getter
@Setter
@NoArgsConstructor
public class SyncDeptModel {

	private String code;

	private String name;

	private String parentCode;

	private String email;

	private int sortOrder;
}
