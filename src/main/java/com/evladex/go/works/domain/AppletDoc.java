package com.evladex.go.works.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document of an applet: its number, its status in the applet's process and a value for each
 * field of the applet's form (JSON of a map from the field's cid to its value).
 */
@Entity
@Table(name = "go_works_docs", indexes = @Index(name = "ix_works_docs_applet", columnList = "appletId"))
@Getter
@Setter
@NoArgsConstructor
public class AppletDoc {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long appletId;

	private long docNo;

	private Long statusId;

	@Lob
	private String docValues;

	private Long creatorId;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();
}
