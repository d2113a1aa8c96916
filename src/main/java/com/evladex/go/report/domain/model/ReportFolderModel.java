package com.evladex.go.report.domain.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.SeparableModel;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.evladex.go.report.domain.ReportFolder;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report folder; also a row of the admin's folder CSV. As a request, reporters and viewers name
 * users by id, and form the form to start from (a company form by id, or its content).
 */
@Getter
@Setter
@NoArgsConstructor
public class ReportFolderModel implements SeparableModel, CsvDatable {

	private Long id;
	private Long deptId;
	private String deptName;
	private String name;
	private String description;
	/** ACTIVE or INACTIVE. */
	private String status;
	private ReportFolder.ReportType reportType;
	private String repeatRule;
	private boolean privateFolder;
	private List<SimpleUserModel> reporters = new ArrayList<>();
	private List<SimpleUserModel> viewers = new ArrayList<>();
	private ReportFormModel form;
	private SimpleUserModel creator;
	private int sortOrder;
	private Date createdAt;
	private Date closedAt;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { name, String.valueOf(reportType), String.valueOf(reporters.size()), status,
				createdAt == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(createdAt) };
	}
}
