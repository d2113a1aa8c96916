package com.evladex.go.appr.domain;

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
 * What the company's official documents are sent with: a form (its HTML), a sender's name or a
 * signature (its image); each of a kind has its own name.
 */
@Entity
@Table(name = "go_appr_official_items")
@Getter
@Setter
@NoArgsConstructor
public class ApprOfficialItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	@Enumerated(EnumType.STRING)
	private Kind kind;

	private String name;

	@Lob
	private String content;

	private Date createdAt = new Date();

	public enum Kind {
		FORM, SENDER, SIGN
	}
}
