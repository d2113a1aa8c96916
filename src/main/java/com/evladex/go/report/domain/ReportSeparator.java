/*
 * Persisted separator row placed among a department's report folders.
 */
package com.evladex.go.report.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A separator between folders in a department's list of report folders. */
@Entity
@Table(name = "go_report_separators")
@Getter
@Setter
@NoArgsConstructor
public class ReportSeparator {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long deptId;

	private String name;

	/**
	 * Compared with ReportFolder.sortOrder to interleave separators and folders in one list.
	 */
	private int sortOrder;
}
