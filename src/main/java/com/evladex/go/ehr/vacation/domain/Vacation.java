package com.evladex.go.ehr.vacation.domain;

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
 * A user's vacation term (startDate to endDate, yyyy-MM-dd) and its balance: the points of its
 * histories (grants less uses). An expired term is closed.
 */
@Entity
@Table(name = "go_vacations")
@Getter
@Setter
@NoArgsConstructor
public class Vacation {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	private String startDate;

	private String endDate;

	private double point;

	private boolean expired;

	private Date updatedAt = new Date();
}
