package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company template of the action copy of a completed document; {title}, {docNum} and
 * {content} in it stand for the document's.
 */
@Entity
@Table(name = "go_appr_actcopy_forms")
@Getter
@Setter
@NoArgsConstructor
public class ActionCopyForm {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String name;

	@Lob
	private String content;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
