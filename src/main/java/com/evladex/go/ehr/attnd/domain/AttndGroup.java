package com.evladex.go.ehr.attnd.domain;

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
 * An attendance group of a company: users whose attendance is kept under the same rules.
 */
@Entity
@Table(name = "go_attnd_groups")
@Getter
@Setter
@NoArgsConstructor
public class AttndGroup {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private int sortOrder;

	private Date createdAt = new Date();
}
