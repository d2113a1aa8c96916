/*
 * Maps one row of go_system_configs; the setting's name is the primary key, not generated, so two
 * settings cannot share a name.
 */
package com.evladex.go.core.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A system-wide setting (name and value), read through ConfigProvider.
 */
@Entity
@Table(name = "go_system_configs")
@Getter
@Setter
@NoArgsConstructor
public class SystemConfig {

	@Id
	private String name;

	@Column(name = "config_value", length = 4000)
	private String value;

	/**
	 * Both come from the caller, as no id is generated.
	 */
	public SystemConfig(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
