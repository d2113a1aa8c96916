package com.evladex.go.report.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.report.domain.Report;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report. As a request: the content, the folder (of an occasional report) and the files
 * uploaded before to the temp folder to attach.
 */
@Getter
@Setter
@NoArgsConstructor
public class ReportModel {

	private Long id;
	private ReportFolderModel folder;
	private Long seriesId;
	private String seriesDate;
	private SimpleUserModel reporter;
	private Report.Status status;
	private String content;
	private Date submittedAt;
	private Date closedAt;
	private Date createdAt;
	private Date updatedAt;
	private List<AttachModel> attaches = new ArrayList<>();
}
