package com.evladex.go.report.domain.model;

import java.util.Date;

import com.evladex.go.report.domain.ReportForm;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A report form: a company form, or the form of a department's folder. */
@Getter
@Setter
@NoArgsConstructor
public class ReportFormModel {

	private Long id;
	private String name;
	private String description;
	private String content;
	private ReportForm.Type type;
	private Long folderId;
	private String folderName;
	private Date createdAt;
	private Date updatedAt;
}
