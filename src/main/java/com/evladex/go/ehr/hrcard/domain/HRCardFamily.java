/*
 * JPA entity for the go_hrcard_families table: one family member row on a user's card, with name,
 * relation and birthday as plain strings.
 */
package com.evladex.go.ehr.hrcard.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A member of the user's family.
 */
@Entity
@Table(name = "go_hrcard_families")
@Getter
@Setter
@NoArgsConstructor
public class HRCardFamily extends HRCardData {

	private String name;

	private String relation;

	private String birthday;
}
