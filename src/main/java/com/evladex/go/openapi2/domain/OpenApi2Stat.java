package com.evladex.go.openapi2.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One OpenAPI 2 call of a company client: who called which API and whether it succeeded.
 */
@Entity
@Table(name = "go_openapi2_stats", indexes = @Index(columnList = "clientCompanyId, createdAt"))
@Getter
@Setter
@NoArgsConstructor
public class OpenApi2Stat {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private String clientId;

	/** The company that registered the client. */
	private Long clientCompanyId;

	/** The company of the user the call was made for (the token user or the accountId). */
	private Long tokenCompanyId;

	/** An OpenApi2ApiType name. */
	private String apiType;

	/** An OpenApiScope name. */
	private String category;

	private String apiName;

	private String httpMethod;

	private boolean success;

	@Column(nullable = false)
	private Date createdAt = new Date();
}
