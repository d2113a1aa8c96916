/*
 * Persists a company that needs its OAuth clients synced; the one-argument constructor sets only
 * companyId, leaving id to the database identity and createdAt to its field default.
 */
package com.evladex.go.oauth.domain;

import java.util.Date;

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
 * A company whose OAuth clients changed since its last sync with the OAuth system.
 */
@Entity
@Table(name = "go_oauth_sync_tasks")
@Getter
@Setter
@NoArgsConstructor
public class OAuthSyncTask {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false)
	private Long companyId;

	private Date createdAt = new Date();

	/**
	 * Used when a company's clients change; the no-argument constructor exists for JPA.
	 */
	public OAuthSyncTask(Long companyId) {
		this.companyId = companyId;
	}
}
