package com.evladex.go.core.domain;

import java.util.Date;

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
 * A connection to an outside database (for linked systems), which JdbcTemplateFactory opens by
 * its name.
 */
@Entity
@Table(name = "go_jdbc_configs")
@Getter
@Setter
@NoArgsConstructor
public class JdbcTemplateConfig {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private String name;

	/** A vendor of SystemService.getVendors(), e.g. "H2". */
	private String vendor;

	@Column(name = "jdbc_url", nullable = false, length = 1000)
	private String url;

	private String username;

	private String password;

	private String description;

	private Date createdAt = new Date();

	private Date updatedAt;
}
