/*
 * JPA entity for go_appr_dept_managers that pairs a department id with a user id under a generated
 * key.
 */
package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A manager of a department's folders and receptions, beside its members.
 */
@Entity
@Table(name = "go_appr_dept_managers")
@Getter
@Setter
@NoArgsConstructor
public class ApprDeptManager {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Plain ids, not JPA relations, so loading a row loads neither the department nor the user.
	 */
	private Long deptId;

	private Long userId;
}
