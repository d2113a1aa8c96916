package com.evladex.go.appr.domain.model;

import java.util.Date;

import com.evladex.go.appr.domain.ApprDocument;
import com.evladex.go.appr.domain.ApprParticipant;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document as lists show it; for a reception, its receiving department, receiver and state.
 * count: how many documents an act on several handled.
 */
@Getter
@Setter
@NoArgsConstructor
public class DocListModel {

	private Long id;

	private String title;

	private String docNum;

	private ApprDocument.Status status;

	private String formName;

	private Long drafterId;

	private String drafterName;

	private Date draftedAt;

	private Date completedAt;

	private Long receptionId;

	private Long deptId;

	private String deptName;

	private Long receiverId;

	private String receiverName;

	private ApprParticipant.Status receptionStatus;

	private Long count;
}
