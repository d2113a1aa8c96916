/*
 * Maps one company reference code to go_domain_codes, typed by a CodeType stored as the constant's
 * name. touch resets updatedAt before each insert and update. Each CodeType constant carries a
 * lowercase value, such as "duty" for DUTY, and getByValue maps such a value back to its constant.
 */
package com.evladex.go.core.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A reference code of a company: a position, grade, duty or user group.
 */
@Entity
@Table(name = "go_domain_codes")
@Getter
@Setter
@NoArgsConstructor
public class DomainCode {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(name = "company_id", nullable = false)
	private Long companyId;

	@Enumerated(EnumType.STRING)
	@Column(name = "code_type", nullable = false)
	private CodeType codeType;

	private String code;

	private String name;

	private int sortOrder;

	private Date createdAt = new Date();

	private Date updatedAt = new Date();

	/**
	 * Runs before each insert and update, so updatedAt tracks the last write without callers
	 * having to set it.
	 */
	@PrePersist
	@PreUpdate
	void touch() {
		updatedAt = new Date();
	}

	public enum CodeType {
		POSITION("position"), GRADE("grade"), DUTY("duty"), USERGROUP("usergroup");

		private final String value;

		CodeType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/** The type named by a path value such as "position"; null if none. */
		public static CodeType getByValue(String value) {
			// Matches ignoring case, so "Position" gives POSITION; a null or unknown value gives
			// null, since equalsIgnoreCase(null) is false.
			for (CodeType type : values()) {
				if (type.value.equalsIgnoreCase(value)) {
					return type;
				}
			}
			return null;
		}
	}
}
