package com.evladex.go.doas.domain.model;

import java.util.ArrayList;
import java.util.List;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.model.ApprActivityModel;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document's state and its line's steps, as an outside system reads them.
 */
@Getter
@Setter
@NoArgsConstructor
public class AllianceApprActivityModel {

	private Long docId;

	private String docNum;

	private ApprDocument.Status status;

	private List<ApprActivityModel> activities = new ArrayList<>();
}
