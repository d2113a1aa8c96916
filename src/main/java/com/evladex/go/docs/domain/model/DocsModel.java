package com.evladex.go.docs.domain.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.evladex.go.core.domain.model.AttachModel;
import com.evladex.go.core.domain.model.SimpleUserModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A version of a document. As a request: its folder, title, content, the files to attach
 * (uploaded before to the temp folder), and status TEMPSAVE to keep it unsubmitted.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocsModel {

	private Long id;

	private Long docsInfoId;

	private Long folderId;

	private int version;

	private String title;

	private String content;

	private String status;

	private SimpleUserModel creator;

	private List<AttachModel> attaches = new ArrayList<>();

	private Date requestDate;

	private Date completeDate;

	private Date createdAt;

	private Date updatedAt;
}
