/*
 * Persisted record that one user read one series at createdAt; nothing here keeps a user to one
 * row per series, and the series' log pages these rows newest id first.
 */
package com.evladex.go.report.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A user read a series (its reports). */
@Entity
@Table(name = "go_report_read_logs")
@Getter
@Setter
@NoArgsConstructor
public class ReportReadLog {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long seriesId;

	private Long userId;

	private Date createdAt = new Date();
}
