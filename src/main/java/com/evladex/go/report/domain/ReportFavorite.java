package com.evladex.go.report.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** A folder among a user's favourites, at its place in his list. */
@Entity
@Table(name = "go_report_favorites")
@Getter
@Setter
@NoArgsConstructor
public class ReportFavorite {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long userId;

	private Long folderId;

	private int sortOrder;
}
