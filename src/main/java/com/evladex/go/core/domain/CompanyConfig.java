/*
 * Maps one setting of one company to go_company_configs as a name and a text value, grouped under
 * a ConfigType.
 */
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
 * A named setting of one company, grouped by type.
 */
@Entity
@Table(name = "go_company_configs")
@Getter
@Setter
@NoArgsConstructor
public class CompanyConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	/**
	 * Stored as the constant's name, so renaming or removing a ConfigType constant leaves existing
	 * rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private ConfigType configType;

	private String configName;

	/**
	 * Every value is a string of up to 4000 characters.
	 */
	@Column(length = 4000)
	private String configValue;

	public enum ConfigType {
		SITE, DISPLAY, SECURITY, PASSWORD, LOGIN, ORG, MOBILE, BOARD, COMMUNITY, CONTACT, SURVEY, DASHBOARD, CHAT, ETC, AGREEMENT, ATTENDANCE, TASK
	}
}
