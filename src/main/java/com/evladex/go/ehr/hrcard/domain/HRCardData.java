package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Getter;
import lombok.Setter;

/**
 * A row of a section of a user's HR card; each section is a table of its own. The Open API names
 * a row's id dataId.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class HRCardData {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@JsonAlias("dataId")
	private Long id;

	@Column(name = "user_id", nullable = false)
	private Long userId;
}
