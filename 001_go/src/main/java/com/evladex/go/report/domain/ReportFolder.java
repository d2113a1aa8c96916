package com.evladex.go.report.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's report folder: periodic (a series a day its repeat rule, a Quartz cron
 * expression, fires on) or occasional.
 */
@Entity
@Table(name = "go_report_folders")
@Getter
@Setter
@NoArgsConstructor
public class ReportFolder {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private Long deptId;

	private String name;

	@Enumerated(EnumType.STRING)
	private Status status = Status.ACTIVE;

	@Enumerated(EnumType.STRING)
	private ReportType reportType = ReportType.PERIODIC;

	private String repeatRule;

	private Date createdAt = new Date();

	public enum Status {
		ACTIVE, INACTIVE
	}

	public enum ReportType {
		PERIODIC, OCCASIONAL
	}
}
