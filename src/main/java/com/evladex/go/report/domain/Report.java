package com.evladex.go.report.domain;

import java.util.Date;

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
 * A reporter's report in a folder: of a series (due until closedAt, the end of the series' day)
 * or occasional (seriesId null).
 */
@Entity
@Table(name = "go_reports")
@Getter
@Setter
@NoArgsConstructor
public class Report {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long folderId;

	private Long seriesId;

	private Long reporterId;

	@Enumerated(EnumType.STRING)
	private Status status = Status.UNDONE;

	@Lob
	private String content;

	private Date submittedAt;

	private Date closedAt;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/** UNDONE: due, not written yet; DONE: written; EXCLUSION: the reporter is let off. */
	public enum Status {
		UNDONE, DONE, EXCLUSION
	}
}
