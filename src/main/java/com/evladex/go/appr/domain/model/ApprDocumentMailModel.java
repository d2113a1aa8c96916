package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.core.domain.model.UploadAttachModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * What the mail window starts with to send a document on: subject, body, and the document
 * (as an HTML file) and its attachments as temp files.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprDocumentMailModel {

	private String subject;

	private String content;

	private List<UploadAttachModel> attaches = new ArrayList<>();
}
