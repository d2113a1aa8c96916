package com.evladex.go.docs.domain.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.evladex.go.core.domain.model.CsvDatable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document version as the lists show it; a row of the folder's Excel list (title, writer,
 * version, status, registered).
 */
@Getter
@Setter
@NoArgsConstructor
public class DocsListModel implements CsvDatable {

	private Long id;

	private Long docsInfoId;

	private Long folderId;

	private String title;

	private String status;

	private int version;

	private String creatorName;

	private Date requestDate;

	private Date completeDate;

	private Date updatedAt;

	@JsonIgnore
	@Override
	public String[] getCsvData() {
		return new String[] { title, creatorName, String.valueOf(version), status,
				completeDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(completeDate) };
	}
}
