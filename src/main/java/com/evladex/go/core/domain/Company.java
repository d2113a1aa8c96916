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
 * A company, served as one site under its site url.
 */
@Entity
@Table(name = "go_companies")
@Getter
@Setter
@NoArgsConstructor
public class Company {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String name;

	@Column(unique = true)
	private String uuid;

	/** Mail domain of the company, e.g. example.com. */
	private String domainName;

	/** Host name the site answers to, e.g. site.example.com. */
	private String siteUrl;

	private String locale;

	private Date createdAt = new Date();
}
