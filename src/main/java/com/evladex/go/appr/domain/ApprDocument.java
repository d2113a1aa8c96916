package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An approval document: made from a form by its drafter, it moves through the states its line
 * (its ApprActivity rows) defines. Readers, references, receiving departments and official
 * receivers are ApprParticipant rows; each action is an ApprDocHistory row.
 */
@Entity
@Table(name = "go_appr_documents")
@Getter
@Setter
@NoArgsConstructor
public class ApprDocument {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long formId;

	private String formName;

	private String title;

	@Lob
	private String content;

	@Enumerated(EnumType.STRING)
	private Status status = Status.CREATE;

	private String docNum;

	/** The seq of the company security level it carries, if any. */
	private Integer securityLevel;

	/** Consecutive agreements of the line wait at once. */
	private boolean useParallelAgreement;

	private Long drafterId;

	private Long drafterDeptId;

	/** Ids of the documents it refers to, comma separated. */
	@Column(length = 4000)
	private String refDocIds;

	private Date draftedAt;

	private Date completedAt;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	public enum Status {
		CREATE, TEMPSAVE, INPROGRESS, COMPLETE, RETURN
	}
}
