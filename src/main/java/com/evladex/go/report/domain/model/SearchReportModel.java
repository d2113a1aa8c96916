/*
 * Flat search hit for one report, with enough folder and series data to show it and open it.
 */
package com.evladex.go.report.domain.model;

import java.util.Date;

import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A report the search found. */
@Getter
@Setter
@NoArgsConstructor
public class SearchReportModel {

	private Long id;
	private Long folderId;
	private String folderName;
	/**
	 * makeSeriesIfDue fills this for periodic reports.
	 */
	private Long seriesId;
	private SimpleUserModel reporter;
	private String content;
	private Date submittedAt;
}
