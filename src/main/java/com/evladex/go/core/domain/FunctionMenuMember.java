/*
 * Maps one row of go_function_menu_members, tying a restricted function menu to a user or a
 * department through plain id columns, with no JPA relations to load.
 */
package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user, or a department's members, allowed to use a restricted function.
 */
@Entity
@Table(name = "go_function_menu_members")
@Getter
@Setter
@NoArgsConstructor
public class FunctionMenuMember {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Required, while userId and deptId may each be null, as a row names a user or a department.
	 */
	@Column(name = "function_menu_id", nullable = false)
	private Long functionMenuId;

	@Column(name = "user_id")
	private Long userId;

	@Column(name = "dept_id")
	private Long deptId;
}
