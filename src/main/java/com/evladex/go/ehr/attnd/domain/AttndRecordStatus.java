/*
 * Maps one row of the record statuses table: a single company status set on a user's log date,
 * stamped with its creation time when constructed.
 */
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
 * A company status (vacation, business trip...) set on a user's day.
 */
@Entity
@Table(name = "go_attnd_record_statuses")
@Getter
@Setter
@NoArgsConstructor
public class AttndRecordStatus {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Column(name = "user_id", nullable = false)
	private Long userId;

	@Column(name = "log_date", length = 10, nullable = false)
	private String logDate;

	/**
	 * One status id per row, so a day carrying two statuses needs two rows.
	 */
	@Column(name = "company_status_id", nullable = false)
	private Long companyStatusId;

	private Date createdAt = new Date();
}
