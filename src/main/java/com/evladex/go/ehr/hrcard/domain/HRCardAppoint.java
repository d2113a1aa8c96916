package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An appointment of the user: when, of what kind, and what.
 */
@Entity
@Table(name = "go_hrcard_appoints")
@Getter
@Setter
@NoArgsConstructor
public class HRCardAppoint extends HRCardData {

	private String appointDate;

	private String appointType;

	private String content;
}
