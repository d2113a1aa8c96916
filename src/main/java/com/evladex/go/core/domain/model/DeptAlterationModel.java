package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department as clients sync it: its fields, whether it was deleted, and its revision date.
 */
@Getter
@Setter
@NoArgsConstructor
public class DeptAlterationModel {

	private Long id;
	private Long companyId;
	private Long parentId;
	private String name;
	private String code;
	private String email;
	private int sortOrder;
	private boolean deleted;
	private Date updatedAt;
}
