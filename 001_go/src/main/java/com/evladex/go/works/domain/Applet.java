package com.evladex.go.works.domain;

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
 * A works applet of a company; a deleted one stays flagged until it is cleared.
 */
@Entity
@Table(name = "go_works_applets")
@Getter
@Setter
@NoArgsConstructor
public class Applet {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private boolean deleted;

	private Date deletedAt;

	private Date createdAt = new Date();
}
