package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of a section of a user's HR card; each section is a table of its own.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class HRCardData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;
}
