package com.evladex.go.appr.domain.model;

import java.util.List;

import com.evladex.go.core.domain.model.ActionLogModel;
import com.evladex.go.core.domain.model.AttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as its reader sees it: with its line, attachments, the documents it refers to, its
 * history, and the step of the line that is the reader's turn (none when it is not).
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDocumentModel extends DocInfoModel {

	private List<ApprActivityModel> activities;

	private List<AttachModel> attaches;

	private List<DocReferenceModel> docReferences;

	private List<ActionLogModel> actionLogs;

	private ApprActivityModel myActivity;
}
