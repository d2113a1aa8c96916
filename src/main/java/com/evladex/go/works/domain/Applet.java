package com.evladex.go.works.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A works applet of a company; a deleted one stays flagged until it is cleared. A template is a row
 * too (templateType DEFAULT, as an installed site has them, or CUSTOM, imported by a user): a
 * design to copy. The parts of the design are kept as JSON of their models (AppletFormModel,
 * AppletProcessModel, ...); a copy or an exported template is this row as JSON, less what the
 * annotation below leaves out.
 */
@Entity
@Table(name = "go_works_applets")
@Getter
@Setter
@NoArgsConstructor
@JsonIgnoreProperties(value = {"id", "companyId", "creatorId", "deleted", "deletedAt", "createdAt", "updatedAt", "templateType",
		"publicConfig", "share", "openApi", "lastDocNo"})
public class Applet {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	private String name;

	private boolean deleted;

	private Date deletedAt;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	private Long creatorId;

	private String description;

	private String icon;

	/** null for an applet; DEFAULT or CUSTOM for a template. */
	private String templateType;

	/** Whether a custom template shows to the company's other users: PUBLIC or PRIVATE. */
	private String publicConfig;

	/** The number the applet's last document got. */
	@Column(columnDefinition = "BIGINT DEFAULT 0 NOT NULL")
	private long lastDocNo;

	/** The main form. */
	@Lob
	private String form;

	/** The sub-forms, a list. */
	@Lob
	private String subForms;

	@Lob
	private String process;

	/** The list view with the document number prefix. */
	@Lob
	private String listView;

	@Lob
	private String share;

	@Lob
	private String blind;

	@Lob
	private String baseFilter;

	@Lob
	private String integration;

	@Lob
	private String openApi;

	@Lob
	private String ganttView;

	@Lob
	private String calendarView;
}
