/*
 * Mutable Lombok bean pairing a document id and state with its parallel agreement flag and the
 * activities of its line.
 */
package com.evladex.go.appr.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.appr.domain.ApprDocument;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document's approval line and state.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprFlowModel {

	private Long docId;

	private ApprDocument.Status status;

	private boolean useParallelAgreement;

	/**
	 * Starts as an empty list, so it is never null unless a setter puts null.
	 */
	private List<ApprActivityModel> activities = new ArrayList<>();
}
