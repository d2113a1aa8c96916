package com.evladex.go.appr.domain.model;

import java.util.Date;

import com.evladex.go.appr.domain.ApprParticipant;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Someone a document goes to beside its line (reader, reference, receiving department and its
 * receiver as userId, official receiver by name), with the state of his part.
 */
@Getter
@Setter
@NoArgsConstructor
public class ApprUserModel {

	private Long id;

	private ApprParticipant.Type type;

	private Long userId;

	private String userName;

	private Long deptId;

	private String deptName;

	private String name;

	private ApprParticipant.Status status;

	private String comment;

	private Date actedAt;
}
