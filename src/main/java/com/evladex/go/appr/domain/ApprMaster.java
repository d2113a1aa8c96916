package com.evladex.go.appr.domain;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user his company made an approval master: of all documents, of the company folders, of the
 * forms or of the official documents.
 */
@Entity
@Table(name = "go_appr_masters")
@Getter
@Setter
@NoArgsConstructor
public class ApprMaster {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long userId;

	@Enumerated(EnumType.STRING)
	private MasterType masterType;

	public enum MasterType {
		APPROVALDOC, COMPANYFOLDER, FORM, OFFICIALDOC
	}
}
