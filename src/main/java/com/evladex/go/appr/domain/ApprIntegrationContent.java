package com.evladex.go.appr.domain;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A document's content an outside system sent, waiting for its user to draft it; docId once he did.
 */
@Entity
@Table(name = "go_appr_integration_contents")
@Getter
@Setter
@NoArgsConstructor
public class ApprIntegrationContent {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long companyId;

	private String formCode;

	private Long userId;

	private String title;

	@Lob
	private String content;

	private Long docId;

	private Date createdAt = new Date();
}
