package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A language the user speaks, with a test and its score.
 */
@Entity
@Table(name = "go_hrcard_languages")
@Getter
@Setter
@NoArgsConstructor
public class HRCardLanguage extends HRCardData {

	private String language;

	private String test;

	private String score;
}
