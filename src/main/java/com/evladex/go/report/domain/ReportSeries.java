/*
 * Persisted series, the periodic reports of one folder due on one day, identified by folder_id and
 * series_date.
 */
package com.evladex.go.report.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The reports of a periodic folder due on one day (seriesDate, yyyy-MM-dd).
 */
@Entity
@Table(name = "go_report_series", uniqueConstraints = @UniqueConstraint(columnNames = { "folder_id", "series_date" }))
@Getter
@Setter
@NoArgsConstructor
public class ReportSeries {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "folder_id", nullable = false)
	private Long folderId;

	// Kept as text in yyyy-MM-dd form, ten characters, so string order matches date order; the
	// unique pair with folder_id backs the existence check made before a series is created.
	@Column(name = "series_date", length = 10, nullable = false)
	private String seriesDate;

	private Date createdAt = new Date();

	// Leaves id null until saved; createdAt takes the time of construction.
	public ReportSeries(Long folderId, String seriesDate) {
		this.folderId = folderId;
		this.seriesDate = seriesDate;
	}
}
