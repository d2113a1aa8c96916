package com.evladex.go.ehr.welfare.domain;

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
 * A user's welfare points of a year (yyyy); their changes are HR action logs of the module "welfare".
 */
@Entity
@Table(name = "go_welfares")
@Getter
@Setter
@NoArgsConstructor
public class Welfare {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "welfare_year")
	private String year;

	private double point;

	private Date updatedAt = new Date();
}
