package com.evladex.go.core.domain.model;

import lombok.Builder;
import lombok.Getter;

/**
 * What a document's download holds beside the document: its attachments, the documents it refers
 * to, the approvers' opinions and the comments; and whether input boxes become plain text.
 */
@Getter
@Builder
public class DocumentDownloadAdditionOptionModel {

	private boolean containAttach;

	private boolean containRefDoc;

	private boolean containOpinion;

	private boolean containComment;

	private boolean convertInputBox;
}
