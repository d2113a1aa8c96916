package com.evladex.go.appr.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The list columns a user chose for a folder type, or (userId null) his company's base columns.
 */
@Entity
@Table(name = "go_appr_doclist_fields")
@Getter
@Setter
@NoArgsConstructor
public class ApprDocListField {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private Long userId;

	private String docFolderType;

	/** The columns, comma separated. */
	@Column(length = 1000)
	private String fields;
}
