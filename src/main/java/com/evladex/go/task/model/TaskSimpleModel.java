/*
 * Holds one task as list screens and exports use it: ids and names of its folder, issue type and
 * status, its creator and assignees, and four dates. getCsvData turns it into one CSV row of seven
 * cells, and @JsonIgnore keeps that row out of the JSON form.
 */
package com.evladex.go.task.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.evladex.go.core.domain.model.CsvDatable;
import com.evladex.go.core.domain.model.SimpleUserModel;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A task as lists show it, and a line of a folder's CSV. */
@Getter
@Setter
@NoArgsConstructor
public class TaskSimpleModel implements CsvDatable {

	private Long id;

	private Long folderId;

	private String folderName;

	private String name;

	private Long issueTypeId;

	private String issueTypeName;

	private Long statusId;

	private String statusName;

	private SimpleUserModel creator;

	/**
	 * Starts as an empty list, so a new model streams in getCsvData without a null check.
	 */
	private List<SimpleUserModel> assignees = new ArrayList<>();

	private Date beginDate;

	private Date dueDate;

	private Date createdAt;

	private Date updatedAt;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		// Dates are written as day only, in the form yyyy-MM-dd. A new formatter is made on each
		// call because SimpleDateFormat instances keep state and are not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// The cells are, in order: name, issue type, status, creator name, assignee names joined
		// by commas, due date and creation date. For example, assignees A and B give the cell
		// "A,B". A missing creator or due date gives an empty cell.
		return new String[] { name, issueTypeName, statusName, creator == null ? "" : creator.getName(),
				assignees.stream().map(SimpleUserModel::getName).collect(Collectors.joining(",")), dueDate == null ? "" : format.format(dueDate),
				format.format(createdAt) };
	}
}
