package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Column;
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
 * An approval form of a company: the document template, its default approval line (activity
 * groups, as JSON) and receiving departments (as JSON), in a form folder at a place of its order.
 */
@Entity
@Table(name = "go_appr_forms")
@Getter
@Setter
@NoArgsConstructor
public class Form {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long folderId;

	private String name;

	/** The code outside systems name the form by. */
	private String code;

	/** NORMAL, or HIDDEN for a form users do not draft from. */
	private String state = "NORMAL";

	private int sortOrder;

	@Lob
	private String content;

	@Column(length = 4000)
	private String description;

	@Lob
	private String activityGroups;

	@Lob
	private String receivers;

	private boolean integrationActive;

	private String integrationName;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
