package com.evladex.go.report.domain;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.evladex.go.core.domain.Department;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A department's report folder: periodic (a series a day its repeat rule, a Quartz cron
 * expression, fires on, with a report due from each reporter) or occasional (reporters write
 * when they will). In a private folder a reporter reads his own reports only; the folder's
 * managers (its creator, the department's heads) and its viewers read them all.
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

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "deptId", insertable = false, updatable = false)
	private Department department;

	private String name;

	private String description;

	@Enumerated(EnumType.STRING)
	private Status status = Status.ACTIVE;

	@Enumerated(EnumType.STRING)
	private ReportType reportType = ReportType.PERIODIC;

	private String repeatRule;

	@Column(columnDefinition = "boolean default false")
	private boolean privateFolder;

	private Long creatorId;

	/** The place in the department's list of folders and separators. */
	@Column(columnDefinition = "int default 0")
	private int sortOrder;

	private Date createdAt = new Date();

	/** When the folder was made inactive. */
	private Date closedAt;

	@ElementCollection
	@CollectionTable(name = "go_report_folder_reporters", joinColumns = @JoinColumn(name = "folder_id"))
	@Column(name = "user_id")
	private Set<Long> reporterIds = new LinkedHashSet<>();

	@ElementCollection
	@CollectionTable(name = "go_report_folder_viewers", joinColumns = @JoinColumn(name = "folder_id"))
	@Column(name = "user_id")
	private Set<Long> viewerIds = new LinkedHashSet<>();

	public enum Status {
		ACTIVE, INACTIVE
	}

	public enum ReportType {
		PERIODIC, OCCASIONAL
	}
}
