package com.evladex.go.core.domain.model;

import java.util.Date;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department as the partner (alliance) system reads it, with its parent's code.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceDepartmentModel {

	private Long id;

	private Long companyId;

	private Long parentId;

	private String parentCode;

	private String code;

	private String name;

	private String email;

	private int sortOrder;

	private Date updatedAt;
}
