package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A function (e.g. the org chart) whose use a company can limit to some users and departments,
 * the FunctionMenuMember rows. Without a row the function is open to all.
 */
@Entity
@Table(name = "go_function_menus")
@Getter
@Setter
@NoArgsConstructor
public class FunctionMenu {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Enumerated(EnumType.STRING)
	@Column(name = "menu_name", nullable = false)
	private NAME menuName;

	/** Off: nobody may use it. */
	private boolean used = true;

	/** On: only the members may use it. */
	private boolean restricted;

	public enum NAME {
		ORG
	}
}
