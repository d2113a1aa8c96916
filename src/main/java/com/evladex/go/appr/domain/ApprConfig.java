package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's approval settings: the document numbering rule and its last number, the longest
 * line, bulk actions, and the security levels (as JSON).
 */
@Entity
@Table(name = "go_appr_configs")
@Getter
@Setter
@NoArgsConstructor
public class ApprConfig {

	@Id
	private Long companyId;

	/** {DEPT} (the drafter department's abbreviation, else its code), {YEAR} and {SEQ} are filled in. */
	private String docNumFormat = "{DEPT}-{YEAR}-{SEQ}";

	private int docNumSeqLength = 4;

	/** The last number given, in the year docNumYear; the count starts again each year. */
	private int docNumSeq;

	private int docNumYear;

	private int maxActivityCount = 20;

	private boolean bulkComplete;

	private boolean bulkReceive;

	@Lob
	private String securityLevels;

	public ApprConfig(Long companyId) {
		this.companyId = companyId;
	}
}
