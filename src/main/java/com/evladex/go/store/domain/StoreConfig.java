/*
 * Holds one named store setting value of a company, read by company and name through
 * StoreConfigRepository.
 */
package com.evladex.go.store.domain;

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
 * A named store setting of one company.
 */
@Entity
@Table(name = "go_store_configs")
@Getter
@Setter
@NoArgsConstructor
public class StoreConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	/**
	 * Stored in column config_value, up to 2000 characters.
	 */
	@Column(name = "config_value", length = 2000)
	private String value;
}
