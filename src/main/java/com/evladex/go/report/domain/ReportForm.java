/*
 * Persisted report form of one company, a name, a description and content to start a report from.
 * A COMPANY form has no reportFolder, while a folder's form links to it through folder_id, and
 * ReportFormService lets the site admin copy and delete only COMPANY ones.
 */
package com.evladex.go.report.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The content a report starts from: a company form (made by the site admin) or the form of a
 * department's folder (reportFolder).
 */
@Entity
@Table(name = "go_report_forms")
@Getter
@Setter
@NoArgsConstructor
public class ReportForm {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private String description;

	@Lob
	private String content;

	/**
	 * Defaults to COMPANY, so ReportFormService.copyReportForm, which never sets type, always
	 * saves company forms.
	 */
	@Enumerated(EnumType.STRING)
	private Type type = Type.COMPANY;

	/**
	 * Left null for company forms; findDepartmentForms skips forms without a folder.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "folder_id")
	private ReportFolder reportFolder;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum Type {
		COMPANY, DEPARTMENT
	}
}
